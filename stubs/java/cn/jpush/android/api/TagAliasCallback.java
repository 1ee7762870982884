// A stand-in for the JPush service (the real SDK jar comes from JiGuang, jpush.cn):
// the answer to setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
