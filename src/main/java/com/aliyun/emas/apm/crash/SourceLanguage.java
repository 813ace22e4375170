/*
 * Source languages an exception model can carry; the builder defaults to Unknown.
 */
package com.aliyun.emas.apm.crash;

public enum SourceLanguage {
    Unknown,
    CSharp,
    Lua
}
