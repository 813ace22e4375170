/*
 * JSON value reader that forwards the reader to JsonParsers.readObject and returns the parsed
 * result.
 */
package com.aliyun.emas.apm.crash;

public final class ObjectJsonAdapter implements JsonParsers.JsonValueReader {

  @Override
  public final Object read(
          android.util.JsonReader reader
  ) throws java.io.IOException {
    return JsonParsers.readObject(
          reader
    );
  }
}
