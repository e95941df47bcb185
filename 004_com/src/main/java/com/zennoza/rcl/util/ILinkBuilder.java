package com.zennoza.rcl.util;

/**
 * Builds a link from a base URL, a path and a query, whose ${name} tokens are filled in by token
 * resolvers. toString() gives the link.
 */
public interface ILinkBuilder {

    ILinkBuilder withBaseUrl(String aBaseUrl);

    ILinkBuilder withPath(String aPath);

    ILinkBuilder withQuery(String aQuery);

    /**
     * Adds resolvers; they are asked after the ones added before.
     */
    ILinkBuilder withResolver(ITokenResolver[] aResolvers);
}
