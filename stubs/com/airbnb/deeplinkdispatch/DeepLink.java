// Stand-in for Airbnb DeepLinkDispatch's @DeepLink annotation (the library is not served here):
// it marks an activity with the URI templates it answers; AnnotationMatchIndex reads it at run time.
package com.airbnb.deeplinkdispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface DeepLink {
    String[] value();
}
