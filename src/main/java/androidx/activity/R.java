package androidx.activity;

public final class R {

    public static final class id {

        public static int report_drawn;

        public static int view_tree_on_back_pressed_dispatcher_owner;

        public id() {
        }

        static {
            report_drawn = 2131362929;
            view_tree_on_back_pressed_dispatcher_owner = 2131363676;
        }
    }


    public R() {
    }
}
