/*
 * Builds a JSON array of the distinct HEVC level values that the device's decoders report. Each
 * value is written as the name of the first public int constant of CodecProfileLevel whose name
 * contains HEVC and whose value matches, or as the plain number when none matches. It walks the
 * platform codec list, keeps decoders that list the video/hevc type, and reads their
 * profileLevels. A HashSet removes values shared by several decoders, so the array's order follows
 * the set's iteration and is not stable.
 */
package app.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashSet;

import org.json.JSONArray;

public final class HevcProfileCollector {

    public static JSONArray collectHevcProfiles() {
        HashSet<String> set = new HashSet<>();
        MediaCodecList list = new MediaCodecList(1);
        MediaCodecInfo[] infos = list.getCodecInfos();
        for (MediaCodecInfo info : infos) {
            // isAlias is only available from API 29, so the version check must come first; on API
            // 29 and later, alias entries are skipped.
            if (!info.isEncoder() && (Build.VERSION.SDK_INT < 29 || !info.isAlias())) {
                boolean handled = false;
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if (type.equals("video/hevc")) {
                        handled = true;
                        break;
                    }
                }
                if (handled) {
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType("video/hevc");
                    // A null capabilities result skips this decoder rather than failing the whole
                    // scan.
                    if (capabilities == null) {
                        continue;
                    }
                    MediaCodecInfo.CodecProfileLevel[] levels = capabilities.profileLevels;
                    for (MediaCodecInfo.CodecProfileLevel level : levels) {
                        int value = level.level;
                        // Name of the matching HEVC constant, or the raw level number if none matches
                        String name = String.valueOf(value);
                        Field[] fields = MediaCodecInfo.CodecProfileLevel.class.getFields();
                        for (Field field : fields) {
                            String fieldName = field.getName();
                            if (field.getType() == Integer.TYPE && fieldName.contains("HEVC")) {
                                try {
                                    if (field.getInt(null) == value) {
                                        name = fieldName;
                                        break;
                                    }
                                } catch (IllegalAccessException ignored) {
                                }
                            }
                        }
                        set.add(name);
                    }
                }
            }
        }
        JSONArray result = new JSONArray();
        for (String value : set) {
            result.put(value);
        }
        return result;
    }
}
