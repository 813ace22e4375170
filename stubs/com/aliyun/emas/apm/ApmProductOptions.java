// Stand-in for Aliyun EMAS APM's ApmProductOptions (the SDK class is not held): the base of a
// product's options (ApmOptions keeps one per class).
package com.aliyun.emas.apm;

public abstract class ApmProductOptions {
}
