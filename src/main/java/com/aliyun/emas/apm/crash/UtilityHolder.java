/*
 * Final class with only a private constructor, so outside code cannot instantiate it.
 */
package com.aliyun.emas.apm.crash;

public final class UtilityHolder {
  private UtilityHolder() {
    
  }

}
