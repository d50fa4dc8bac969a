/*
 * Holds the event classes that mall screens post through an event bus; each is a plain carrier
 * filled by its constructor and read through getters. Click and ClickButton come from the property
 * buttons and carry a chosen value and its group index. Clickbox, Clickbox2 and ClickShopCart
 * carry a cart entry with its check state, and Clickbox also carries an enabled flag and a
 * quantity. Subscribers are matched by the class of the posted object, so each class stands for
 * one kind of action.
 */
package cn.com.dalretix.forland.mall;

import cn.com.dalretix.forland.Model.Sku_props_extBean;
import cn.com.dalretix.forland.Model.cart_ext_get_allbean;

/**
 * 事件管理选择参数
 */
public class EventCenter {
    /**
     * Carries the value picked in a property group together with that group's index;
     * GridViewAdapter posts it right after a ClickButton with the same index.
     */
    public static class Click {
        Sku_props_extBean.PropValuesEntity entity;
        int index;

        public Click(Sku_props_extBean.PropValuesEntity entity, int index) {
            this.entity = entity;
            this.index = index;
        }

        public Sku_props_extBean.PropValuesEntity getentity() {
            return entity;
        }

        public int getInt() {
            return index;
        }
    }

    /**
     * Carries only the group index; it is posted before the matching Click.
     */
    public static class ClickButton {
        int index;

        public ClickButton(int index) {
            this.index = index;
        }

        public int getInt() {
            return index;
        }
    }

    /**
     * Cart row state. The constructor order is index, bean, checked, enabled, num. isEnabled
     * returns enabled as a boxed Boolean.
     */
    public static class Clickbox {
        int index;
        cart_ext_get_allbean bean;
        boolean checked, enabled;
        int num;

        /**
         * All arguments are stored as given, with no checks or copies of the bean.
         */
        public Clickbox(int index,cart_ext_get_allbean bean, boolean checked, boolean enabled, int num) {
            this.index = index;
            this.bean=bean;
            this.checked = checked;
            this.num = num;
            this.enabled = enabled;
        }

        public int getInt() {
            return index;
        }

        public boolean isChecked() {
            return checked;
        }

        public int getnum() {
            return num;
        }

        public Boolean isEnabled() {
            return enabled;
        }


        public cart_ext_get_allbean getbean() {
            return bean;
        }
    }

    /**
     * Like Clickbox but without enabled and num.
     */
    public static class Clickbox2 {
        int index;
        cart_ext_get_allbean bean;
        boolean checked;

        /**
         * index, bean and checked are stored exactly as passed.
         */
        public Clickbox2(int index,cart_ext_get_allbean bean, boolean checked) {
            this.index = index;
            this.bean=bean;
            this.checked = checked;
        }

        public int getInt() {
            return index;
        }

        public boolean isChecked() {
            return checked;
        }

        public cart_ext_get_allbean getbean() {
            return bean;
        }
    }
    /**
     * Posted by a cart row: selectionChanged is true for a tap on its check box, which checked
     * then holds, and false for a quantity step, which added tells as up or down.
     */
    public static class ClickShopCart {
        cart_ext_get_allbean bean;
        boolean checked,added,selectionChanged;
        /**
         * The argument order is bean, checked, added, selectionChanged, and the getters return
         * these values unchanged.
         */
        public ClickShopCart(cart_ext_get_allbean bean, boolean checked,boolean added,boolean selectionChanged) {
            this.bean=bean;
            this.checked = checked;
            this.added=added;
            this.selectionChanged=selectionChanged;
        }
        public cart_ext_get_allbean getbean() {
            return bean;
        }

        public boolean isChecked() {
            return checked;
        }
        public boolean isAdded() {
            return added;
        }
        public boolean isSelectionChanged() {
            return selectionChanged;
        }
    }
}
