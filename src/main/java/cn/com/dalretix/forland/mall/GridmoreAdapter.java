package cn.com.dalretix.forland.mall;

/**
 * Only the type of an unused field in CarDetailActivity: nothing creates or calls it. The chosen
 * values that it was evidently meant to list are shown as chips in the FlowLayout R.id.more
 * instead.
 */
public class GridmoreAdapter {
}
