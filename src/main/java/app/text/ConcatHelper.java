package app.text;

import request.RequestScope;
import scope.ScopeProvider;

public final class ConcatHelper implements ScopeProvider {
    public static void concatInto(String first, String second, String third, StringBuilder sb) {
        // Builds the three-part string separately, then appends it once to the caller's builder; a
        // null part appends as "null".
        sb.append(new StringBuilder(first).append(second).append(third).toString());
    }

    @Override
    public RequestScope requestScope() {
        return RequestStatus.SCOPE;
    }
}
