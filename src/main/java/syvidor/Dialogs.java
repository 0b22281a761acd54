package syvidor;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Message boxes. Without a display the message is printed instead.
 */
final class Dialogs {
    private Dialogs() {
    }

    static void show(final Component parent, final String message) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(message);
        } else {
            JOptionPane.showMessageDialog(parent, message);
        }
    }
}
