// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): the check
// request's method (the request sends the params as a form body).
package org.lzh.framework.updatepluginlib.model;

public enum HttpMethod {
    POST
}
