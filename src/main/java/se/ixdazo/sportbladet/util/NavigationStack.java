/*
 * Keeps the history of NavigationItem entries as a stack, where pushing an item not marked
 * addToStack discards all earlier entries first. It also holds a back stack count that is only
 * stored and returned.
 */
package se.ixdazo.sportbladet.util;

import java.util.Stack;

public class NavigationStack {

    private Stack<NavigationItem> stack;
    private int backStackCount;
    
    public NavigationStack() {
        stack = new Stack<NavigationItem>();
    }
    
    public void push(NavigationItem navigationItem) {
        if (!navigationItem.isAddToStack()) {
            stack.clear();
        }
        stack.push(navigationItem);
    }
    
    public int getStackSize() {
        return stack.size();
    }

    public boolean stackHasMoreThanOneItem() {
        return getStackSize() > 1;
    }

    public NavigationItem pop() {
        // java.util.Stack throws EmptyStackException when empty, unlike top, which returns null.
        return stack.pop();
    }

    public boolean isEmpty() {
        return getStackSize() == 0;
    }

    public boolean isNotEmpty() {
        return isEmpty() == false;
    }

    public NavigationItem top() {
        return isNotEmpty() ? stack.peek() : null;
    }
    
    public void setBackStackCount(int backStackCount) {
        this.backStackCount = backStackCount;
    }
    
    public int getBackStackCount() {
        return this.backStackCount;
    }

    /**
     * Pops until exactly one item is left; an empty or one-item stack is unchanged.
     */
    public void popOfToFirst() {
        while(stackHasMoreThanOneItem()) {
            pop();
        }
    }

    /**
     * Scans from bottom to top and stops at the first item with a matching code.
     */
    public boolean containsFragment(int fragmentCode) {
        for (NavigationItem navigationItem : stack) {
            if(navigationItem.getFragmentCode() == fragmentCode) {
                return true;
            }
        }
        return false;
    }
}
