/*
 * Integer list whose copy constructor lets recursive composition building extend each branch
 * separately.
 */
package stats;

import java.util.ArrayList;

/**
 * A list of Integers.
 */
public class IntList extends ArrayList<Integer> {

    public IntList() {
        super();
    }

    /**
     * Copies comp's elements, so adding to the new list leaves comp unchanged.
     */
    public IntList(IntList comp) {
        super(comp);
    }

}
