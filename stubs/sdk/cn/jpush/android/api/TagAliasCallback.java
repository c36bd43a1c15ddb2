// Stand-in for the JPush client SDK (cn.jpush.android.api): result callback of setAlias/setTags
// (responseCode 0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
