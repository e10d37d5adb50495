// Stand-in for Minecraft's Component: plain text.
package net.minecraft.network.chat;

public class Component {
    private final StringBuilder text = new StringBuilder();

    public static Component empty() {
        return new Component();
    }

    /**
     * Only text is kept; Minecraft keeps sibling styling.
     */
    public Component append(Component other) {
        return append(other.getString());
    }

    public Component append(String other) {
        text.append(other);
        return this;
    }

    public String getString() {
        return text.toString();
    }
}
