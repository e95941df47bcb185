/*
 * Nothing is built until toString: the with-methods only store the parts and return this, so a
 * builder can still be changed after use, and each toString resolves again with the current parts.
 * Resolvers pile up over withResolver calls and are never removed. The base URL and path are
 * resolved as one string, and the query is resolved on its own.
 */
package com.zennoza.rcl.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrLookup;
import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Joins base URL, path and "?" query. A token takes the values of the first resolver that knows
 * it, joined by commas and, in the query, URL-encoded; a token no resolver knows stays as written.
 */
public class DefaultLinkBuilder implements ILinkBuilder {

    private String baseUrl;
    private String path;
    private String query;
    private List<ITokenResolver> resolvers = new ArrayList<ITokenResolver>();

    public ILinkBuilder withBaseUrl(final String aBaseUrl) {
        baseUrl = aBaseUrl;
        return this;
    }

    public ILinkBuilder withPath(final String aPath) {
        path = aPath;
        return this;
    }

    public ILinkBuilder withQuery(final String aQuery) {
        query = aQuery;
        return this;
    }

    public ILinkBuilder withResolver(final ITokenResolver[] aResolvers) {
        resolvers.addAll(Arrays.asList(aResolvers));
        return this;
    }

    public String toString() {
        // A null base URL or path counts as empty. Encoding is off here, so the slashes and colons
        // of the URL and its token values come through unchanged.
        String link = resolve(StringUtils.defaultString(baseUrl) + StringUtils.defaultString(path), false);
        return StringUtils.isEmpty(query) ? link : link + "?" + resolve(query, true);
    }

    private String resolve(final String aTemplate, final boolean aEncode) {
        return new StrSubstitutor(new StrLookup() {
            public String lookup(final String aName) {
                for (ITokenResolver eachResolver : resolvers) {
                    List<String> values = eachResolver.resolveVariableReference(aName);
                    // A null result passes the token on to the next resolver. An empty list counts
                    // as known and yields an empty string.
                    if (values != null) {
                        String value = StringUtils.join(values, ",");
                        try {
                            // Encoding comes after the join, so the commas are encoded too; for
                            // example, values "a b" and "c" join to "a b,c" and encode to
                            // "a+b%2Cc".
                            return aEncode ? URLEncoder.encode(value, "UTF-8") : value;
                        } catch (UnsupportedEncodingException e) {
                            // Java platforms must support UTF-8, so this only satisfies the
                            // checked exception.
                            throw new IllegalStateException(e);
                        }
                    }
                }
                // When every resolver returns null, StrSubstitutor keeps the ${name} token as
                // written.
                return null;
            }
        }).replace(aTemplate);
    }
}
