// Stand-in for the Crosswalk web runtime: a response a resource client may give instead of loading.
package org.xwalk.core;

public class XWalkWebResourceResponse {
}
