package text;

/** Starts a StringBuilder with the given parts in order (a null part reads "null"). */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
