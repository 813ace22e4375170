/*
 * JSON value reader that forwards the reader to JsonParsers.readGenericValue and returns its
 * result.
 */
package com.aliyun.emas.apm.crash;

public final class GenericJsonAdapter implements JsonParsers.JsonValueReader {

  @Override
  public final Object read(
          android.util.JsonReader jsonReader
  ) throws java.io.IOException {
    return JsonParsers.readGenericValue(
          jsonReader
    );
  }
}
