/*
 * Immutable holder of three clock readings taken at startup: wall-clock epoch millis,
 * elapsedRealtime and uptimeMillis.
 */
package com.aliyun.emas.apm;

final class StartupTimeValue extends StartupTime {
  private final long epochMillis;
  private final long elapsedRealtime;
  private final long uptimeMillis;

  public StartupTimeValue(long epochMillis, long elapsedRealtime, long uptimeMillis) {
    this.epochMillis = epochMillis;
    this.elapsedRealtime = elapsedRealtime;
    this.uptimeMillis = uptimeMillis;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof StartupTime) {
      StartupTime that = (StartupTime) obj;
      return (this.epochMillis == that.getEpochMillis()
          && this.elapsedRealtime == that.getElapsedRealtime()
          && this.uptimeMillis == that.getUptimeMillis());
    }
    return false;
  }

  @Override
  public long getElapsedRealtime() {
    return elapsedRealtime;
  }

  @Override
  public long getEpochMillis() {
    return epochMillis;
  }

  @Override
  public long getUptimeMillis() {
    return uptimeMillis;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Multiplying by 1000003 before each field is mixed in makes the result depend on field order.
    h$ *= 1000003;
    // Each long is folded to int by xoring its high and low halves; for example 4294967297
    // (2^32+1) folds to 1 ^ 4294967297 = 4294967296, which casts to 0.
    h$ ^= (int) ((epochMillis >>> 32) ^ epochMillis);
    h$ *= 1000003;
    h$ ^= (int) ((elapsedRealtime >>> 32) ^ elapsedRealtime);
    h$ *= 1000003;
    h$ ^= (int) ((uptimeMillis >>> 32) ^ uptimeMillis);
    return h$;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("StartupTime{epochMillis=")
        .append(epochMillis)
        .append(", elapsedRealtime=")
        .append(elapsedRealtime)
        .append(", uptimeMillis=");
    return builder.append(uptimeMillis).append("}").toString();
  }
}
