package stats;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every ordered way to write intSum as intComp non-negative parts. Example: 2 into 3 parts
 * gives [0,0,2],[0,1,1],[0,2,0],[1,0,1],[1,1,0],[2,0,0].
 */
public class Compositions {

    private final List<IntList> compositions;

    /**
     * Generates all compositions (ordered partitions with zeros) of an integer.
     *
     * @param intSum the sum of each composition, its parent number
     * @param intComp The number each composition must be split into
     */
    public Compositions(int intSum, int intComp) {
        this.compositions = new ArrayList<IntList>();
        fillCompositions(new IntList(), intSum, intComp);
    }

    /**
     * Recursive function to fillin compositions.
     *
     * @param compositionSoFar the comp found so far (not yet complete)
     * @param remainingSum the part of the composition parent not yet assigned to components
     * @param intCompLimit the number of components the finished composition must have
     */
    private void fillCompositions(IntList compositionSoFar, int remainingSum, int intCompLimit) {
        // The last part takes whatever remains, so each list sums exactly to intSum. With intComp
        // of 1 or less the only result is [intSum].
        if (compositionSoFar.size() >= intCompLimit - 1) {
            compositionSoFar.add(remainingSum);
            compositions.add(compositionSoFar);
            return;
        }
        for (int part = 0; part <= remainingSum; part++) { //extend the composition by one component
            // Each branch gets its own copy of the prefix, so sibling branches never share a list.
            IntList extendedComp = new IntList(compositionSoFar); //copy
            extendedComp.add(part);
            fillCompositions(extendedComp, remainingSum - part, intCompLimit);
        }
    }

    /**
     * @return the compositions found by this utility
     */
    public List<IntList> getCompositions() {
        // Returns the internal list, not a copy.
        return compositions;
    }

}
