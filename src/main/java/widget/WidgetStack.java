package widget;

import com.alipay.sdk.widget.e_2;

import java.util.Iterator;
import java.util.Stack;

/**
 * Stack of e_2 widgets; clearAll calls c() on each, from oldest pushed to newest, then empties the
 * stack.
 */
public class WidgetStack {
    public Stack<e_2> stack = new Stack();

    public void clearAll() {
        if (!isEmpty()) {
            Iterator iterator = this.stack.iterator();
            while (iterator.hasNext()) {
                ((e_2) iterator.next()).c();
            }
            this.stack.clear();
        }
    }

    public void push(e_2 widget) {
        this.stack.push(widget);
    }

    public boolean isEmpty() {
        return this.stack.isEmpty();
    }

    /**
     * Stack.pop throws EmptyStackException when empty, so check isEmpty first.
     */
    public e_2 pop() {
        return (e_2) this.stack.pop();
    }
}
