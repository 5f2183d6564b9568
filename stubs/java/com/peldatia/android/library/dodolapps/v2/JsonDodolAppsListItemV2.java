// Stand-in for the maker's ad library: one ad's text.
package com.peldatia.android.library.dodolapps.v2;

public class JsonDodolAppsListItemV2 {
    public String title;
    public String description;
    public String packageName;
}
