package com.caldazo.jnlp.gui.systemprops;

/**
 * Name and value of one node of the system properties tree.
 */
final class ValuePair
{
    private final String name;

    private String value = null;

    ValuePair(String name)
    {
        this.name = name;
    }

    String getName()
    {
        return name;
    }

    /**
     * Null makes the node show its name alone again.
     */
    void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Shown as "name", or "name = value" on a node that holds a value.
     */
    @Override
    public String toString()
    {
        return value == null ? name : name + " = " + value;
    }
}
