/*
 * Switches fragments inside an activity's container, with optional slide animations and back-stack
 * entries. The public goto and replace methods either fill in the shared TransitionOptions
 * singleton or take the caller's options, and all of them go through performTransaction.
 * performTransaction may first pop back to an existing fragment of the target class through
 * popBackTo. Otherwise it hides or removes the current fragment, adds the new one and commits.
 * Because the options object is one shared instance, a caller must set every field it relies on
 * before passing it.
 */
package com.telralor.game.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telralor.game.util.CommonUtils;
import com.telralor.game.zhaodd.R;

import java.util.List;

public class FragmentNavigator {

    public static final int ANIM_NONE = 0;
    public static final int ANIM_BACK = 1;
    public static final int ANIM_FORWARD = 2;

    public static class TransitionOptions {

        private static TransitionOptions instance = null;

        /**
         * Creates one instance on first use, shared by all callers; its fields keep whatever the
         * last caller set.
         */
        public static TransitionOptions getInstance() {
            if (instance == null) {
                instance = new TransitionOptions();
            }

            return instance;
        }

        private TransitionOptions() {
        }

        // 动画
        public int animType = ANIM_NONE;

        // 是否销毁视图
        public boolean removeInsteadOfHide = false;

        // 如果来源相同视图已存在退回至此
        public boolean popIfExists = true;

        // 允许状态丢失
        public boolean allowStateLoss = false;
    }

    public static void gotoFragment(Fragment from, Fragment to, int anim, boolean removeOld) {
        gotoFragmentWithAnim(from, to, R.id.content, anim, removeOld);
    }

    /**
     * A null from returns without navigating. popIfExists is forced off, so a new instance is
     * added even if one of the same class is already on the stack.
     */
    public static void gotoFragmentWithAnim(Fragment from, Fragment to, int containerId, int anim, boolean removeOld) {

        if (from == null) {
            return;
        }

        TransitionOptions options = TransitionOptions.getInstance();
        options.animType = anim;
        options.allowStateLoss = false;
        options.popIfExists = false;
        options.removeInsteadOfHide = removeOld;
        FragmentNavigator.performTransaction(from.getActivity(), from, to, containerId, options);
    }

    /**
     * Uses options as given, including popIfExists, and targets the R.id.content container.
     */
    public static void gotoFragmentWithOptions(Fragment from, Fragment to, TransitionOptions options){

        if (from == null) {
            return;
        }

        FragmentNavigator.performTransaction(from.getActivity(), from, to, R.id.content, options);
    }

    /**
     * With no from fragment, nothing is hidden and no back-stack entry is made, so this first
     * fragment is not popped by back.
     */
    public static void gotoFragmentFromActivity(FragmentActivity from, Fragment to, int containerId) {

        TransitionOptions options = TransitionOptions.getInstance();
        options.animType = ANIM_NONE;
        options.allowStateLoss = false;
        options.popIfExists = false;
        options.removeInsteadOfHide = true;

        FragmentNavigator.performTransaction(from, null, to, containerId, options);
    }


    /*
     * Replace the current fragment with new one
     * removeOldFragment: true: remove the old fragment and add the new one, false: hide the old fragment and add the new one
     * */
    public static void replaceFragment(Fragment from, Fragment to, int anim, boolean removeOldFragment) {

        TransitionOptions options = TransitionOptions.getInstance();
        options.animType = anim;
        options.allowStateLoss = false;
        options.popIfExists = false;
        options.removeInsteadOfHide = removeOldFragment;
        FragmentNavigator.performTransaction(from.getActivity(), from, to, R.id.content, options);
    }

    /**
     * Searches the fragment list from the bottom, leaving out the top entry, for the first
     * fragment of the target class; the number of entries above it is how many back-stack entries
     * to pop. For example, fragments A, B, C with target A give findPos 2, which pops C and then
     * B. Returns true only when every slot popped held a fragment. With fewer than two fragments
     * or no match, nothing is popped.
     */
    public static boolean popBackTo(FragmentActivity activity, Class targetFragmentClass){

        boolean ret = false;
        if (targetFragmentClass == null){
            return ret;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        final List<Fragment> fragments = fm.getFragments();
        int stackSize = fragments != null ? fragments.size() : 0;
        if (stackSize <= 1){
            return ret;
        }

        int findPos = 0;
        String targetClassName = targetFragmentClass.getName();
        for (int i=0; i<stackSize - 1; ++i){
            Fragment f = fragments.get(i);
            if (f != null && f.getClass().getName().equals(targetClassName)){
                findPos = stackSize - 1 - i;
                break;
            }
        }

        if (findPos != 0){
            int rollbacked = 0;
            if (findPos > 0) {
                for (int i = 0; i < findPos; ++i) {
                    Fragment f = fragments.get(stackSize - 1 - i);
                    if (f != null) {
                        // Marks the view dead before the pop, so later callbacks that check
                        // isViewAlive leave it alone.
                        if (f instanceof FragmentRoot){
                            ((FragmentRoot)f).markViewDestroyed();
                        }
                        fm.popBackStackImmediate();
                        ++rollbacked;
                    }
                }
            }
            ret = (rollbacked == findPos);
        }

        return ret;
    }

    /**
     * When popIfExists is set and popBackTo succeeds, the existing fragment is reused and no
     * transaction is built.
     */
    private static void performTransaction(FragmentActivity activity, Fragment from, Fragment to,
                                           int containerId, TransitionOptions options) {

        if (options == null) {
            return;
        }

        if (options.popIfExists){
            if (popBackTo(activity, to.getClass())){
                return;
            }
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // setCustomAnimations takes the enter animation first and the exit animation second.
        if (options.animType == ANIM_FORWARD) {
            transaction.setCustomAnimations(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
        }
        else if (options.animType == ANIM_BACK) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        if (from != null) {
            if (!options.removeInsteadOfHide) {
                transaction.hide(from);
            } else {
                transaction.remove(from);
            }
        }

        // The new fragment is added with no tag. A back-stack entry is recorded only when a from
        // fragment exists, so back undoes both the add and the hide or remove.
        transaction.add(containerId, to, null);
        if (from != null) {
            transaction.addToBackStack(null);
        }

        // Commit failures, such as a plain commit after the state was saved, are logged and
        // swallowed, so the navigation just does not happen.
        try {
            if (options.allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
        catch (IllegalStateException ex) {
            CommonUtils.printf("[dev]gotoFragment : " + to.getClass().getName() + " Error : " + ex.toString());
        }
        catch (Exception ex) {
            CommonUtils.printf("[dev]gotoFragment : " + to.getClass().getName() + " Error : " + ex.toString());
        }
    }
}
