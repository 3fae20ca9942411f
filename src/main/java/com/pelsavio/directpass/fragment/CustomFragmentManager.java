/*
 * Keeps named stacks of fragments on top of a FragmentManager so back navigation can put an
 * earlier fragment back into a container. One shared instance is made by
 * getInstance(FragmentManager) or createInstance and then fetched by getInstance(). Fragments are
 * recorded only while a transaction from beginTransaction is open: its addToBackStack calls reach
 * the manager's private addToBackStack, and commit closes that window. popStack, popToFragment and
 * resumeStack pick a fragment from a stack and commit a plain replace on the given container id.
 * Each also updates the current stack name and the status reported by getCurrentStatus.
 */
package com.pelsavio.directpass.fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this fragment manager is used for implement different fragment usecase
 * 1st.switch between each top tab fragment, the old fragment will be replaced by new one, all the fragment will be kept in one stack, so we can
 * press back key to go back to the previous state;
 * 2nd.click on one item in one tab can show a push animation, then a new fragment will be displayed, they also should be kept in one stack, so you can
 * press back key to pop up the fragment;
 * 3rd. always can have a main stack to contain all the fragment you want to
 */

public class CustomFragmentManager {
    /**
     * Values for mCurrentStatus; SWITCH_TAB is also passed as the transition value in resumeStack.
     */
    public static final int FRAGMENT_TRANSACTOIN_ANIMATION_SWITCH_TAB = 0;
    public static final int FRAGMENT_TRANSACTOIN_ANIMATION_NORMAL = 1;
    /**
     * Return codes of resumeStack, popStack and popToFragment.
     */
    public static final int FRAGMENT_STACK_POP_SUCCESS = 0;
    public static final int FRAGMENT_STACK_IS_EMPTY = -1;
    private static final String MAIN_STACK = "main_stack";
    static final Logger Log = LoggerFactory.getLogger(CustomFragmentManager.class);
    private static CustomFragmentManager sCustomFragmentManager = null;
    /**
     * Static, so the current stack name is shared by every instance and survives removeAll and
     * createInstance.
     */
    private static String mCurrentStack = MAIN_STACK;
    private ArrayList<FragmentStack> mBackStack;
    private FragmentManager mFragmentManager;
    private int mCurrentStatus = FRAGMENT_TRANSACTOIN_ANIMATION_NORMAL;
    /**
     * Non-null only between beginTransaction and a commit; the private addToBackStack ignores
     * calls outside that window.
     */
    private CustomFragmentTransaction mCustomFragmentTransaction;

    public CustomFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        mBackStack = new ArrayList<>();
    }

    private void addToBackStack(Fragment fragment) {
        addToBackStack(MAIN_STACK, fragment);
    }

    /**
     * Linear search by tag; returns null when no stack with that tag has been created.
     */
    private FragmentStack findStack(String tag) {
        for (FragmentStack fragmentStack : mBackStack) {
            if (TextUtils.equals(fragmentStack.mTag, tag)) {
                return fragmentStack;
            }
        }
        return null;
    }

    public static CustomFragmentManager getInstance() {
        if (sCustomFragmentManager == null) {
            Log.error("CustomFragmentManager is not init");
            // Calling the no-argument form before either factory has run fails here.
            throw new NullPointerException("CustomFragmentManager is not init");
        }
        return sCustomFragmentManager;
    }

    public static CustomFragmentManager getInstance(FragmentManager fragmentManager) {
        // Keeps the first instance, so a later call with another FragmentManager still returns the
        // one built on the first; createInstance is what replaces it.
        if (sCustomFragmentManager == null) {
            sCustomFragmentManager = new CustomFragmentManager(fragmentManager);
        }
        return sCustomFragmentManager;
    }

    private void commit() {
        mCustomFragmentTransaction = null;
    }

    public CustomFragmentTransaction beginTransaction() {
        // Opens the window in which back-stack records are taken; any transaction's commit closes
        // it again.
        mCustomFragmentTransaction = new CustomFragmentTransaction(this, mFragmentManager.beginTransaction());
        return mCustomFragmentTransaction;
    }

    public int resumeStack(int id) {
        return resumeStack(MAIN_STACK, id);
    }

    /**
     * Shows a stack's current top again without popping it, and marks that stack current with the
     * tab-switch status.
     */
    public int resumeStack(String tag, int id) {
        FragmentStack fragmentStack = findStack(tag);

        if (fragmentStack == null) {
            return FRAGMENT_STACK_IS_EMPTY;
        }

        Fragment fragment = fragmentStack.resumeStack();
        if (fragment == null) {
            return FRAGMENT_STACK_IS_EMPTY;
        }

        mCurrentStack = tag;
        mCurrentStatus = FRAGMENT_TRANSACTOIN_ANIMATION_SWITCH_TAB;
        // Custom animations of 0 and 0 mean no enter or exit animation for this replace.
        mFragmentManager.beginTransaction()
                .replace(id, fragment)
                .setTransition(FRAGMENT_TRANSACTOIN_ANIMATION_SWITCH_TAB)
                .setCustomAnimations(0, 0)
                .commit();

        return FRAGMENT_STACK_POP_SUCCESS;

    }

    public int popStack(int id) {
        // Pops whichever stack was last touched.
        return popStack(mCurrentStack, id);
    }

    /**
     * For any stack other than main, the main stack is popped first, and the named stack is popped
     * only when main returns nothing. For example, with main holding an earlier entry,
     * popStack("tab", id) shows that main entry and leaves tab unchanged.
     */
    public int popStack(String tag, int id) {
        if (!TextUtils.equals(tag, MAIN_STACK)) {
            if (popStack(MAIN_STACK, id) != FRAGMENT_STACK_IS_EMPTY) {
                return FRAGMENT_STACK_POP_SUCCESS;
            }
        }

        FragmentStack fragmentStack = findStack(tag);

        if (fragmentStack == null) {
            return FRAGMENT_STACK_IS_EMPTY;
        }

        // pop returns the entry below the current top; it becomes the new top and is shown in the
        // container.
        Fragment fragment = fragmentStack.pop();

        if (fragment == null) {
            return FRAGMENT_STACK_IS_EMPTY;
        }
        mCurrentStack = tag;
        mCurrentStatus = FRAGMENT_TRANSACTOIN_ANIMATION_NORMAL;
        mFragmentManager.beginTransaction()
                .replace(id, fragment)
                .commit();
        return FRAGMENT_STACK_POP_SUCCESS;

    }

    /**
     * Pops the current stack until it reaches a fragment whose class equals clazz exactly,
     * discarding every entry above it; subclasses do not match.
     */
    public int popToFragment(int id, Class clazz) {
        // Same main-first rule as popStack, checked against the current stack name.
        if (!TextUtils.equals(mCurrentStack, MAIN_STACK)) {
            if (popStack(MAIN_STACK, id) != FRAGMENT_STACK_IS_EMPTY) {
                return FRAGMENT_STACK_POP_SUCCESS;
            }
        }
        while (true) {
            FragmentStack fragmentStack = findStack(mCurrentStack);
            if (fragmentStack == null) {
                return FRAGMENT_STACK_IS_EMPTY;
            }
            Fragment fragment = fragmentStack.pop();
            // Running out of entries before a match returns IS_EMPTY, and the entries popped on
            // the way stay removed.
            if (fragment == null) {
                return FRAGMENT_STACK_IS_EMPTY;
            }
            if (fragment.getClass().equals(clazz)) {
                mCurrentStatus = FRAGMENT_TRANSACTOIN_ANIMATION_NORMAL;
                mFragmentManager.beginTransaction().replace(id, fragment).commit();
                return FRAGMENT_STACK_POP_SUCCESS;
            }
        }
    }

    public void removeAll() {
        // Drops all stacks and the shared instance, so getInstance() throws until a factory runs
        // again; the static current stack name keeps its value.
        mBackStack = null;
        sCustomFragmentManager = null;
    }

    public static CustomFragmentManager createInstance(FragmentManager fragmentManager) {
        // Unlike getInstance(FragmentManager), always builds a new instance with no stacks.
        sCustomFragmentManager = new CustomFragmentManager(fragmentManager);
        return sCustomFragmentManager;
    }

    public Fragment getCurrentFragment() {
        // The stack named by mCurrentStack must already exist for this lookup to return it.
        return findStack(mCurrentStack).getLastFragment();
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * One named stack: mLastFragment is the current top, and mStack holds the earlier tops in
     * order, newest at the end.
     */
    private class FragmentStack {
        private ArrayList<Fragment> mStack;
        private String mTag;
        private Fragment mLastFragment = null;

        public FragmentStack(String tag) {
            mTag = tag;
            mStack = new ArrayList<>();
        }

        public Fragment pop() {
            // A null at the end counts as empty. A stack's first push stores the then-null top at
            // the bottom, so popping stops there. For example, push A then B gives [null, A] with
            // top B; pop returns A, and the next pop returns null.
            if (mStack.size() > 0 && mStack.get(mStack.size() - 1) != null) {
                mLastFragment = mStack.get(mStack.size() - 1);
                mStack.remove(mStack.size() - 1);
                return mLastFragment;
            }
            return null;
        }

        public void push(Fragment fragment) {
            // Pushing the fragment already on top does nothing, so it is not stored twice.
            if (mLastFragment != fragment) {
                mStack.add(mLastFragment);
                mLastFragment = fragment;
            }
        }

        /**
         * Returns true when a fragment of the same class was swapped in, either for the current top
         * or for an entry lower in the stack, which then becomes the top with the entries above it
         * dropped, as popToFragment does; otherwise the caller pushes it. Null entries are skipped.
         */
        public boolean replaceDuplicateFragment(Fragment fragment) {
            //first check last fragment, for most of the cases, push the duplicate fragment maybe the last one.
            if (mLastFragment == null || fragment == null || (mLastFragment.getClass() != fragment.getClass())) {
                // For example, with list [null, A, B], top C and a new A2 of A's class, the match
                // at index 1 clears A and B, leaving [null] with top A2.
                for (int i = 0; i < mStack.size(); i++) {
                    Fragment f = mStack.get(i);
                    if (f == null || fragment == null || (f.getClass() != fragment.getClass())) {
                        continue;
                    } else {
                        mStack.subList(i, mStack.size()).clear();
                        mLastFragment = fragment;
                        return true;
                    }
                }
                return false;
            }
            mLastFragment = fragment;
            return true;
        }

        public Fragment getLastFragment() {
            return mLastFragment;
        }

        /**
         * Same value as getLastFragment; resumeStack(tag, id) uses it to show the top without
         * removing anything.
         */
        public Fragment resumeStack() {
            return mLastFragment;
        }

    }

    /**
     * Sends add, remove and replace to the wrapped FragmentTransaction, while addToBackStack
     * records into the manager's stacks.
     */
    public class CustomFragmentTransaction {
        private CustomFragmentManager mCustomFragmentManager;
        private FragmentTransaction mCurrentTransaction;

        public CustomFragmentTransaction(CustomFragmentManager customFragmentManager, FragmentTransaction fragmentTransaction) {
            mCustomFragmentManager = customFragmentManager;
            mCurrentTransaction = fragmentTransaction;
        }

        public CustomFragmentTransaction add(int id, Fragment fragment) {
            // When built with a null FragmentTransaction, each method that checks it returns
            // without effect.
            if (mCurrentTransaction == null) {
                return this;
            }

            mCurrentTransaction.add(id, fragment);

            return this;

        }

        public CustomFragmentTransaction remove(Fragment fragment) {
            if (mCurrentTransaction == null) {
                return this;
            }
            mCurrentTransaction.remove(fragment);

            return this;
        }

        public CustomFragmentTransaction replace(int id, Fragment fragment) {
            if (mCurrentTransaction == null) {
                return this;
            }
            mCurrentTransaction.replace(id, fragment);
            return this;
        }

        public CustomFragmentTransaction addToBackStack(Fragment fragment) {
            // Records into the current stack, or into main when none is set.
            addToBackStack((mCurrentStack == null) ? MAIN_STACK : mCurrentStack, fragment);

            return this;
        }

        public CustomFragmentTransaction addToBackStack(String tag, Fragment fragment) {
            if (mCurrentTransaction == null) {
                return this;
            }

            // Goes through the manager, which also makes tag the current stack.
            mCustomFragmentManager.addToBackStack(tag, fragment);

            return this;
        }

        public CustomFragmentTransaction setCustomAnimations(int enter, int exit) {

            mCurrentTransaction.setCustomAnimations(enter, exit);

            return this;
        }

        public CustomFragmentTransaction setTransition(int status) {

            mCurrentTransaction.setTransition(status);

            return this;
        }

        public void commit() {
            if (mCurrentTransaction == null) {
                return;
            }
            mCurrentTransaction.commit();
            // Closes the manager's recording window after the real commit.
            mCustomFragmentManager.commit();
        }

        public void commitAllowingStateLoss() {
            if (mCurrentTransaction == null) {
                return;
            }

            mCurrentTransaction.commitAllowingStateLoss();
            mCustomFragmentManager.commit();
        }

    }

    private void addToBackStack(String tag, Fragment fragment) {
        // Records only while a transaction from beginTransaction is open.
        if (mCustomFragmentTransaction == null) {
            return;
        }
        mCurrentStack = tag;
        mCurrentStatus = FRAGMENT_TRANSACTOIN_ANIMATION_NORMAL;
        FragmentStack fragmentStack = findStack(tag);
        if (fragmentStack == null) {
            fragmentStack = new FragmentStack(tag);
            mBackStack.add(fragmentStack);
        }
        // A fragment whose class is already in the stack takes that entry's place; only a fragment
        // of a new class is pushed.
        if (!fragmentStack.replaceDuplicateFragment(fragment)) {
            fragmentStack.push(fragment);
        }
    }
}
