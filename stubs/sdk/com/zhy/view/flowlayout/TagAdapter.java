// Stand-in for TagAdapter (com.zhy.view.flowlayout), from a tag-layout library that is not served
// here. The app names it only as a (raw) type of an unused field in mall.popwindow and calls
// nothing on it, so it has no members.
package com.zhy.view.flowlayout;

public abstract class TagAdapter<T> {
}
