package com.sap.engine.boot.coverage;

public class NodeList {

    static final int INITIAL_ARRAY_SIZE = 10000;
    static final int POWER_OF_TWO = 17;
    static final int MAX_ITEMS = (int )Math.pow(2, POWER_OF_TWO);

    // members
    private Node[][] storage = new Node[INITIAL_ARRAY_SIZE][];
    private int currentArrayIndex = -1;
    private int currentItemIndex = 0;

    public NodeList() {
        // initialize the storage
        extend();
    }

    private void extend() {
        try {
            storage[++currentArrayIndex] = new Node[MAX_ITEMS];
        }
        catch (ArrayIndexOutOfBoundsException aioobE) {
            throw new ArrayIndexOutOfBoundsException("ArrayIndexOutOfBoundsException in com.sap.engine.boot.coverage.NodeList: " +
                    "You have reached the limit of " + (INITIAL_ARRAY_SIZE * MAX_ITEMS) + " loaded classes");
        }
        currentItemIndex = 0;
    }

    public void add(Node object) {
        storage[currentArrayIndex][currentItemIndex++] = object;
        if (currentItemIndex == MAX_ITEMS) {
            extend();
        }
    }

    public Node get(int index) {
        return storage[ index >> POWER_OF_TWO ][ index % MAX_ITEMS ];
    }
}
