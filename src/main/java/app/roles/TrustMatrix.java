package app.roles;

import game.action.GameAction;
import game.action.Query;
import game.action.TalkAction;
import java.util.ArrayList;
import java.util.List;
import stats.ListMap;
import stats.WeightedStats;
import werewolf.agent.Player;

/**
 * Maintains vote-derived trust ratings between players, combining
 * direct voting behavior with common-voting heuristics and per-round
 * peer opinions.
 */
public class TrustMatrix {

    /**
     * Peer order fixes every matrix index: row and column k always refer to peers.get(k). A player
     * not in this list gives index -1 and an ArrayIndexOutOfBoundsException.
     */
    private final List<Player> peers;
    private final int size;
    private final double[][] directTrust;
    /**
     * Holds one vote matrix per day index, appended by recordVotes. updateDirectTrust and
     * trustMatrixFor read the entry at the current day index, so recordVotes must run for that day
     * first.
     */
    private final List<double[][]> roundMatrices;
    /**
     * Holds one vote-pair matrix per day, appended by recordRound. Entry k holds day k+1 when
     * recordRound runs every day from day 1.
     */
    private final List<double[][]> pastMatrices;
    /**
     * Each feedback call adds two rows, so this list holds twice as many rows as there were
     * feedback calls.
     */
    private final List<double[]> pendingRows;
    private final double[][] closeness;
    private final double[][] combined;
    private final double[] columnNorms;
    private final double[] rowNorms;
    private final double[] scores;
    private final double[] ranks;
    private final double[][] votes;

    /**
     * Initializes the trust matrix for the given set of peers,
     * seeding closeness with the identity and a neutral baseline.
     *
     * @param peers the players to track trust between
     */
    public TrustMatrix(List<Player> peers) {
        this.peers = peers;
        size = peers.size();
        roundMatrices = new ArrayList<>();
        pastMatrices = new ArrayList<>();
        directTrust = new double[size][size];
        closeness = new double[size][size];
        votes = new double[size][size];
        scores = new double[size];
        ranks = new double[size];
        pendingRows = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            for (int j = size - 1; j >= 0; j--) {
                // 0.5 is what the closeness formula yields when both cosines are zero, so pairs
                // with no votes start neutral.
                closeness[i][j] = (i == j) ? 1.0 : 0.5;
            }
        }
        combined = new double[size][size];
        columnNorms = new double[size];
        rowNorms = new double[size];
    }

    /**
     * Recomputes row/column norms and cosine-normalized
     * closeness values from the recorded vote pairs of the previous days.
     */
    private void updateCosine() {
        int dayIndex = Game.getInstance().getDayIndex();
        // On day d this reads the matrix at index d-2 and adds index d-3 when it exists. Example:
        // day 4 sums indices 2 and 1, day 3 sums indices 1 and 0, and day 2 uses index 0 alone.
        int round = dayIndex - 2;
        if (round < 0) {
            return;
        }
        double[][] current = pastMatrices.get(round);
        round--;
        if (round >= 0) {
            double[][] previous = pastMatrices.get(round);
            for (int i = size - 1; i >= 0; i--) {
                double[] out = combined[i];
                double[] row = current[i];
                double[] prevRow = previous[i];
                for (int j = size - 1; j >= 0; j--) {
                    out[j] = row[j] + prevRow[j];
                }
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                double[] out = combined[i];
                double[] row = current[i];
                for (int j = size - 1; j >= 0; j--) {
                    out[j] = row[j];
                }
            }
        }
        // Every past matrix has 1.0 on its diagonal, so each row and column norm is at least 1 and
        // the divisions below are defined.
        for (int i = size - 1; i >= 0; i--) {
            double rowSum = 0.0;
            double colSum = 0.0;
            for (int j = size - 1; j >= 0; j--) {
                rowSum += WeightedStats.square(combined[i][j]);
                colSum += WeightedStats.square(combined[j][i]);
            }
            rowNorms[i] = Math.sqrt(rowSum);
            columnNorms[i] = Math.sqrt(colSum);
        }
        for (int i = size - 1; i >= 0; i--) {
            for (int j = size - 1; j >= 0; j--) {
                if (i == j) {
                    closeness[i][j] = 1.0;
                } else {
                    // dot pairs row i with column j: i's mark on k times k's mark on j. crossDot
                    // pairs rows i and j, which measures how alike the two voted.
                    double dot = 0.0;
                    double crossDot = 0.0;
                    for (int k = size - 1; k >= 0; k--) {
                        dot += combined[i][k] * combined[k][j];
                        crossDot += combined[i][k] * combined[j][k];
                    }
                    double normalizedDot = dot / (rowNorms[i] * columnNorms[j]);
                    double normalizedCross = crossDot / (rowNorms[i] * rowNorms[j]);
                    // Each normalized term lies in [-1, 1], so the result lies in [0, 1]. Example:
                    // terms 1 and -1 give 0.5, and terms 1 and 1 give 1.0.
                    closeness[i][j] = (normalizedDot + normalizedCross + 2.0) / 4.0;
                }
            }
        }
    }

    /**
     * Returns the direct trust value between two peers by internal index.
     *
     * @param from the source peer index
     * @param to   the target peer index
     * @return the direct trust value
     */
    private double getDirectTrust(int from, int to) {
        return directTrust[from][to];
    }

    /**
     * Returns the blended trust value combining direct trust,
     * closeness, and vote score for a pair of peers.
     *
     * @param from the source peer index
     * @param to   the target peer index
     * @return the blended trust value
     */
    private double getBlend(int from, int to) {
        // Uses weights 2:2:1. Example: direct 1.0, closeness 0.5 and score 0.2 give (2 + 1 + 0.2)
        // / 5 = 0.64.
        return (2.0 * directTrust[from][to] + 2.0 * closeness[from][to]
                + scores[to]) / 5.0;
    }

    /**
     * Returns the raw closeness value between two peers by internal index.
     *
     * @param from the source peer index
     * @param to   the target peer index
     * @return the closeness value
     */
    private double getClosenessAt(int from, int to) {
        return closeness[from][to];
    }

    /**
     * Lowers each peer's score by its position in every pending feedback
     * row, then replaces the scores with their normalized ranks.
     */
    public void rankScores() {
        int[] order = new int[size];
        // Within each row the highest value takes position 0 and loses nothing, and position i
        // loses i / pendingRows.size(). The rows are cleared afterwards, so each is subtracted
        // once.
        for (double[] row : pendingRows) {
            for (int i = size - 1; i >= 0; i--) {
                order[i] = i;
            }
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < size; j++) {
                    if (row[order[i]] < row[order[j]]) {
                        int temp = order[i];
                        order[i] = order[j];
                        order[j] = temp;
                    }
                }
            }
            for (int i = size - 1; i >= 0; i--) {
                scores[order[i]] -= (double) i / pendingRows.size();
            }
        }
        pendingRows.clear();
        for (int i = size - 1; i >= 0; i--) {
            order[i] = i;
        }
        // This exchange sort puts values in descending order. When all values are equal the order
        // stays by index, so peer 0 ranks first.
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (scores[order[i]] < scores[order[j]]) {
                    int temp = order[i];
                    order[i] = order[j];
                    order[j] = temp;
                }
            }
        }
        // Scores are replaced by ranks: the top gets 1.0 and the last gets 1/size. Example for
        // size 4: 1.0, 0.75, 0.5, 0.25.
        for (int i = size - 1; i >= 0; i--) {
            scores[order[i]] = (size - i) / (double) size;
        }
    }

    /**
     * Computes global peer ranks from the decayed sum of the
     * accumulated round votes each peer received.
     */
    public void computeRanks() {
        int[] order = new int[size];
        double[] values = new double[size];
        for (int i = size - 1; i >= 0; i--) {
            order[i] = 0;
            for (int j = size - 1; j >= 0; j--) {
                votes[i][j] = 0.0;
            }
        }
        // Each pass adds one round and then decays everything by 0.9. With three rounds the
        // weights are 0.729, 0.81 and 0.9, newest last.
        for (double[][] round : roundMatrices) {
            for (int i = size - 1; i >= 0; i--) {
                for (int j = size - 1; j >= 0; j--) {
                    votes[i][j] += round[i][j];
                    votes[i][j] *= 0.9;
                }
            }
        }
        for (int i = size - 1; i >= 0; i--) {
            values[i] = 0.0;
            for (int j = size - 1; j >= 0; j--) {
                // This is a column sum: everything peer i received, including its own diagonal
                // entry. Distrust votes lower it.
                values[i] += votes[j][i];
            }
        }
        for (int i = size - 1; i >= 0; i--) {
            order[i] = i;
        }
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (values[order[i]] < values[order[j]]) {
                    int temp = order[i];
                    order[i] = order[j];
                    order[j] = temp;
                }
            }
        }
        for (int i = 0; i < size; i++) {
            ranks[order[i]] = (size - i) / (double) size;
        }
    }

    /**
     * Recomputes direct trust values as cosine similarities of the
     * trust matrices from both the current and previous round.
     */
    public void updateDirectTrust() {
        int dayIndex = Game.getInstance().getDayIndex();
        for (int i = 0; i < peers.size(); i++) {
            double[] row = directTrust[i];
            // This throws unless recordVotes has created the matrix for the current day index.
            double[][] current = roundMatrices.get(dayIndex);
            int round = dayIndex - 1;
            // As in updateCosine, any earlier round, index 0 included, is added as the previous one.
            if (round >= 0) {
                double[][] previous = roundMatrices.get(round);
                for (int r = size - 1; r >= 0; r--) {
                    double[] out = combined[r];
                    double[] curRow = current[r];
                    double[] prevRow = previous[r];
                    for (int c = size - 1; c >= 0; c--) {
                        out[c] = curRow[c] + 1.0 * prevRow[c];
                    }
                }
            } else {
                for (int r = size - 1; r >= 0; r--) {
                    double[] out = combined[r];
                    double[] curRow = current[r];
                    for (int c = size - 1; c >= 0; c--) {
                        out[c] = curRow[c];
                    }
                }
            }
            // Round matrix diagonals start at 5.0 and only grow, so these norms stay positive.
            for (int r = size - 1; r >= 0; r--) {
                double rowSum = 0.0;
                double colSum = 0.0;
                for (int c = size - 1; c >= 0; c--) {
                    rowSum += WeightedStats.square(combined[r][c]);
                    colSum += WeightedStats.square(combined[c][r]);
                }
                rowNorms[r] = Math.sqrt(rowSum);
                columnNorms[r] = Math.sqrt(colSum);
            }
            double baseNorm = rowNorms[i];
            double[] currentRow = combined[i];
            for (int j = size - 1; j >= 0; j--) {
                if (i == j) {
                    row[j] = 1.0;
                } else {
                    double[] targetRow = combined[j];
                    double dot = 0.0;
                    double crossDot = 0.0;
                    for (int k = size - 1; k >= 0; k--) {
                        dot += currentRow[k] * combined[k][j];
                        crossDot += currentRow[k] * targetRow[k];
                    }
                    double normalizedDot = dot / (columnNorms[j] * baseNorm);
                    double normalizedCross = crossDot / (rowNorms[j] * baseNorm);
                    // This uses the same mapping into [0, 1] as updateCosine. The diagonal is
                    // fixed at 1.0, the largest value a row can hold.
                    row[j] = (normalizedDot + normalizedCross + 2.0) / 4.0;
                }
            }
        }
    }

    /**
     * Builds a subset trust matrix for a given set of players using
     * the current round matrix.
     *
     * @param subset the players to include in the sub-matrix
     * @return the absolute trust values for the given subset
     */
    public double[][] trustMatrixFor(List<Player> subset) {
        int m = subset.size();
        int n = subset.size();
        double[][] result = new double[m][n];
        double[][] matrix = roundMatrices.get(Game.getInstance().getDayIndex());
        for (int i = 0; i < subset.size(); i++) {
            Player p1 = subset.get(i);
            int index1 = peers.indexOf(p1);
            for (int j = 0; j < subset.size(); j++) {
                Player p2 = subset.get(j);
                int index2 = peers.indexOf(p2);
                // The absolute value makes strong distrust weigh the same as strong trust.
                // Diagonal entries are at least 5.0.
                result[i][j] = Math.abs(matrix[index1][index2]);
            }
        }
        return result;
    }

    /**
     * Returns the current peer rank for a given player.
     *
     * @param player the player to look up
     * @return the rank value
     */
    public double getRank(Player player) {
        return ranks[peers.indexOf(player)];
    }

    /**
     * Returns the blended pairwise trust between two players.
     *
     * @param from the source player
     * @param to   the target player
     * @return the blended trust value
     */
    public double getPairwiseTrust(Player from, Player to) {
        return getBlend(peers.indexOf(from), peers.indexOf(to));
    }

    /**
     * Records positive feedback for a player by adding their direct trust
     * and closeness rows to the pending feedback list.
     *
     * @param player the player receiving positive feedback
     */
    public void addPositiveFeedback(Player player) {
        double[] feedback = new double[size];
        double[] closenessRow = new double[size];
        for (int i = size - 1; i >= 0; i--) {
            // The player's own entries are 1.0, the maximum, so the player sorts first in
            // rankScores and loses nothing.
            feedback[i] = getDirectTrust(peers.indexOf(player), i);
            closenessRow[i] = getClosenessAt(peers.indexOf(player), i);
        }
        pendingRows.add(feedback);
        pendingRows.add(closenessRow);
    }

    /**
     * Records negative feedback for a player by adding negated
     * direct trust and closeness rows to the pending feedback list.
     *
     * @param player the player receiving negative feedback
     */
    public void addNegativeFeedback(Player player) {
        double[] feedback = new double[size];
        double[] closenessRow = new double[size];
        for (int i = size - 1; i >= 0; i--) {
            // Negating reverses the sort, so the peers this player trusts most fall to the bottom
            // and lose the most score.
            feedback[i] = -getDirectTrust(peers.indexOf(player), i);
            closenessRow[i] = -getClosenessAt(peers.indexOf(player), i);
        }
        pendingRows.add(feedback);
        pendingRows.add(closenessRow);
    }

    /**
     * Populates vote-round trust matrices from a list of vote actions,
     * adjusting trust values for the current round.
     *
     * @param votes list of vote game actions
     */
    public void recordVotes(List<GameAction> votes) {
        Game game = Game.getInstance();
        double[][] matrix;
        // A new matrix is appended only when the day index reaches the list size. A second call on
        // the same day adds onto the existing matrix.
        if (game.getDayIndex() >= roundMatrices.size()) {
            matrix = new double[size][size];
            roundMatrices.add(matrix);
            for (int i = size - 1; i >= 0; i--) {
                for (int j = size - 1; j >= 0; j--) {
                    // 2 * (u - 0.5) maps u in [0, 1) onto [-1, 1). The 5.0 diagonal keeps norms
                    // away from zero.
                    matrix[i][j] = (i == j) ? 5.0
                            : 2.0 * (WeightedStats.nextUniform() - 0.5);
                }
            }
        } else {
            matrix = roundMatrices.get(game.getDayIndex());
        }
        for (GameAction vote : votes) {
            // Each vote's first entry must be a Query whose object is a Player, or the casts
            // throw.
            Query claim = vote.getEntries().get(0);
            int from = peers.indexOf(vote.getPlayer());
            int to = peers.indexOf((Player) claim.getObject());
            // Only TRUST counts +1; every other verb counts -1.
            double val = (claim.getVerb() == TalkAction.TRUST) ? 1.0
                    : -1.0;
            matrix[from][to] += val;
            // The voter's own diagonal gains 0.5 per vote cast, so it equals 5.0 + 0.5 × votes
            // cast.
            matrix[from][from] += Math.abs(val) / 2.0;
        }
    }

    /**
     * Records the vote pairs of the current day and refreshes closeness.
     */
    public void recordRound() {
        Game game = Game.getInstance();
        // This runs at most once per day index, and only when the day index exceeds the number of
        // stored matrices.
        if (game.getDayIndex() <= pastMatrices.size()) {
            return;
        }
        double[][] matrix = new double[size][size];
        pastMatrices.add(matrix);
        List<ListMap<Player, Player>> voteLists = game.getVoteHistory()
                .getRound(game.getDayIndex());
        for (int i = size - 1; i >= 0; i--) {
            for (int j = size - 1; j >= 0; j--) {
                matrix[i][j] = (i == j) ? 1.0 : 0.0;
            }
        }
        for (ListMap<Player, Player> voteList : voteLists) {
            for (int i = 0; i < voteList.size(); i++) {
                // This assigns rather than adds, so a voter naming the same target in several vote
                // lists of one day still leaves -1.
                matrix[peers.indexOf(voteList.keyAt(i))]
                        [peers.indexOf(voteList.valueAt(i))] = -1.0;
            }
        }
        // Closeness is refreshed only after a new day's matrix has been stored.
        updateCosine();
    }

}
