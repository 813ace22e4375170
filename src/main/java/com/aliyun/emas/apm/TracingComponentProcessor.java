/*
 * Rewrites a registrar's components so that each named one builds its instance inside a system
 * trace section labelled with that name; unnamed components pass through unchanged, and the output
 * keeps the input order.
 */
package com.aliyun.emas.apm;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentProcessor implements ComponentRegistrarProcessor {
  private static Object createTraced(String name, Component component, ComponentContainer container) {
    try {
      TraceHelper.beginSection(name);
      return component.getFactory().create(container);
    } finally {
      TraceHelper.endSection();
    }
  }

  @Override
  public List processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> processed = new ArrayList<Component<?>>();
    final Iterable<Component<?>> components = registrar.getComponents();
    for (Component component : components) {
      final String tag = component.getName();
      if (tag != null) {
        // The original is captured before reassignment, so the new factory calls the old one
        // rather than itself.
        final Component oldComponent = component;
        component = component.withFactory(container -> createTraced(tag, oldComponent, container));
      }
      processed.add(component);
    }
    return processed;
  }
}
