package app.deeplink

import android.net.Uri
import java.net.URLEncoder
import java.util.LinkedHashMap
import java.util.LinkedHashSet

object DeepLinkTemplate {
    
    /**
     * Builds a deep link URL from a template and variables.
     * 
     * 1. Every {placeholder} in the template is replaced with its URL-encoded value.
     * 2. Query parameters whose value is still a {placeholder} take the matching variable's value.
     * 3. Variables with no placeholder in the template are appended as query parameters.
     * 
     * @param template The URL template with {placeholder} syntax
     * @param variables Map of variable names to values
     * @return The resolved URL string
     */
    fun buildUrl(template: String, variables: Map<String, Any>): String {
        // Replace all {variable} placeholders in the template
        // If a placeholder exists but no value is provided -> replace with empty string
        val url = Regex("""\{([^}]+)\}""").replace(template, PlaceholderReplacer(variables))
        
        // Parse the URL and modify query parameters
        val uri = Uri.parse(url)
        // Only scheme, host, path and query are kept, so port, user info and fragment are dropped
        // from the result.
        val scheme = uri.scheme
        val host = uri.host
        val path = uri.encodedPath
        
        // Build query string manually to handle all cases
        val queryParamsMap = mutableMapOf<String, String>()
        val queryBuilder = StringBuilder()
        
        // Process existing query parameters
        uri.queryParameterNames.forEach { paramName ->
            val paramValue = uri.getQueryParameter(paramName) ?: ""
            
            // Param value is a placeholder {name}
            if (paramValue.startsWith("{") && paramValue.endsWith("}")) {
                // Braces in query values survive the first pass only when that pass left them in
                // place; the value then comes from variables, empty if absent.
                val varName = paramValue.removeSurrounding("{", "}")
                val value = variables[varName]?.toString() ?: ""
                if (queryBuilder.isNotEmpty()) queryBuilder.append("&")
                queryBuilder.append("$paramName=${java.net.URLEncoder.encode(value, "UTF-8")}")
            } else {
                // Keep existing param value, re-encoded
                if (queryBuilder.isNotEmpty()) queryBuilder.append("&")
                // getQueryParameter returns a decoded value, so re-encoding keeps the output
                // encoded once, not twice.
                queryBuilder.append("$paramName=${java.net.URLEncoder.encode(paramValue, "UTF-8")}")
            }
        }
        
        // Build final URL with query string, if any
        var finalUrl = "$scheme://$host$path"
        if (queryBuilder.isNotEmpty()) {
            finalUrl += "?$queryBuilder"
        }
        
        // Collect the placeholder names of the template: those variables are already in the URL
        val placeholdersUsedAsParamNames = mutableSetOf<String>()
        
        // Placeholders anywhere in the template
        Regex("""\{([^}]+)\}""").findAll(template).forEach { match ->
            placeholdersUsedAsParamNames.add(match.groupValues[1])
        }
        
        // Placeholders after the query separator
        Regex("""\?.*\{([^}]+)\}""").findAll(template).forEach { match ->
            placeholdersUsedAsParamNames.add(match.groupValues[1])
        }
        
        // Every variable not among the collected placeholders becomes an extra query parameter
        variables.forEach { (key, value) ->
            if (!placeholdersUsedAsParamNames.contains(key)) {
                queryParamsMap[key] = value.toString()
            }
        }
        
        // Build additional query parameters
        val additionalParams = StringBuilder()
        if (queryParamsMap.isNotEmpty()) {
            // Added parameters follow the variables map's iteration order; keys are appended
            // without encoding, only values are encoded.
            queryParamsMap.forEach { (key, value) ->
                if (additionalParams.isNotEmpty()) additionalParams.append("&")
                additionalParams.append("$key=${java.net.URLEncoder.encode(value, "UTF-8")}")
            }
            
            // Append additional params to URL
            if (finalUrl.contains("?")) {
                finalUrl += "&$additionalParams"
            } else {
                finalUrl += "?$additionalParams"
            }
        }
        
        return finalUrl
    }
}
