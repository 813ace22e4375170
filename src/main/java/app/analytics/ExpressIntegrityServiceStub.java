/*
 * Abstract service-side base for ExpressIntegrityService, passing a null descriptor to BinderBase.
 */
package app.analytics;

public abstract class ExpressIntegrityServiceStub extends BinderBase implements ExpressIntegrityService {
    public static final int FLAG_DEFAULT = 0;

    protected ExpressIntegrityServiceStub() {
        super((String) null);
    }
}
