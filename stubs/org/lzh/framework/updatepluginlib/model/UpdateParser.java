// Stand-in for the update library org.lzh.framework.updatepluginlib (not served): turns the check
// answer into an Update.
package org.lzh.framework.updatepluginlib.model;

public interface UpdateParser {
    Update parse(String response);
}
