/*
 * Posted by searchEvent; it calls checkError again for the message text and shows it in a dialog
 * with no parent.
 */
package syvidor;

final class ShowMessageTask implements Runnable {
    private EventCondition condition;
    private SearchThread owner;

    ShowMessageTask(final SearchThread owner, final EventCondition condition) {
        this.owner = owner;
        this.condition = condition;
    }

    @Override
    public final void run() {
        Dialogs.show(null, condition.checkError());
    }
}
