/*
 * JSON value reader that forwards the reader to JsonParsers.readMap and returns the parsed result.
 */
package com.aliyun.emas.apm.crash;

public final class MapJsonAdapter implements JsonParsers.JsonValueReader {

  @Override
  public final Object read(
          android.util.JsonReader jsonReader
  ) throws java.io.IOException {
    return JsonParsers.readMap(
          jsonReader
    );
  }
}
