/*
 * Runs one player of a werewolf-style deduction game. It keeps a private trust weight for every
 * player in playerStates, which updateBeliefs rebuilds from the game's trust matrix and wolf
 * estimators. Those weights become weighted target maps for voting, divining, guarding and
 * attacking. Day talk is queued in pendingAction (role announcements) and fallbackAction (generic
 * talk), and talk releases one of them per call. Night whispers let wolves and freemasons agree on
 * counts and fake claims, held in roleCounts, claims, freemasonScores and freemasonGroup. reset
 * must run first because it creates those collections, and updateBeliefs must run before any
 * weight method because playerStates starts as null.
 */
package werewolf.agent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.Agent;
import app.game.log.LogEntry;
import app.roles.Game;
import app.roles.MediumLog;
import app.roles.NodeLabel;
import app.roles.PlayerStatus;
import app.roles.ScoredPlayer;
import app.roles.RoundTally;
import app.roles.SeerLog;
import app.roles.TrustMatrix;
import app.roles.VoteFrequency;
import app.roles.WolfEstimator;
import game.action.ActionLog;
import game.action.ActionType;
import game.action.Cause;
import game.action.Colour;
import game.action.GameAction;
import game.action.Query;
import game.action.Role;
import game.action.TalkAction;
import game.action.TalkLog;
import game.action.Target;
import game.action.Turn;
import stats.IntList;
import stats.ListMap;
import stats.Pair;
import stats.WeightedStats;
import com.alvotec.dadw.ui.game.RoleType;

public class WerewolfAgent implements Agent {

    private Role role;
    /**
     * Set to true by reset and cleared only by deactivate.
     */
    private boolean active;

    /**
     * Role announcement built by startDay, divine, medium, the fake-report methods and the
     * freemason logic. talk submits it only when the role gate allows, then clears it.
     */
    private GameAction pendingAction;
    /**
     * Generic talk from decideAction. talk fills it only when it is null, so an action that was
     * never submitted is kept for a later round instead of being recomputed.
     */
    private GameAction fallbackAction;

    private ListMap<Player, Pair<Role, Double>> claims; // プレイヤーの役職CO <Player, <Role, 割合>>
    /**
     * Extra suspicion per player, raised in talk when a wolf attack target survived while foxes
     * are in play. It is added to vote weights and subtracted, halved, from the attack scale.
     */
    private ListMap<Player, Double> biases;

    /**
     * Players this agent knows as fox-side, filled by mergeFoxInfo on day 0 for foxes and
     * immoralists.
     */
    private List<Player> foxes;

    /**
     * Signed confidence per freemason whisperer: positive means that player said it would come
     * out, negative means it would stay hidden.
     */
    private ListMap<Player, Double> freemasonScores;
    /**
     * Players listed in this agent's freemason coming-out. It only grows, through whisper round 3,
     * recordLieReports and shouldActFreemason.
     */
    private List<Player> freemasonGroup;
    /**
     * Freemason count adopted from the most confident FREEMASONNUM whisper in round 1. It decides
     * how many top-ranked scores form the group.
     */
    private int freemasonCount;

    /**
     * The role this agent publicly pretends to hold. reset sets it to NONE, and startDay, whisper
     * or talk replace it.
     */
    private Role assumedRole;

    /**
     * Per-role slot counts copied from the most confident wolf's PRETENDNUM whisper. Whisper round
     * 3 decrements them as each claim is confirmed.
     */
    private ListMap<Role, Integer> roleCounts;
    /**
     * Seers and mediums whose results called a claims member white or a non-member black. A
     * reporter is added once per matching result, so it can appear more than once.
     */
    private List<Player> identified;

    /**
     * Attack pool taken lazily from the alive players. getAttackWeights removes dead, claimed,
     * seer, medium and freemason players from it.
     */
    private List<Player> candidates;
    /**
     * Denominator for the candidate-shrink ratio in getAttackWeights. It starts at the player
     * count and is reset to the pool size on days with no ELIMINATE action.
     */
    private int remainingCount;
    /**
     * Hunter role count plus 0.5, so one hunter gives 1.5. It scales attack weights for unlabelled
     * players.
     */
    private double attackBaseRate;
    /**
     * This agent's own copy of the night records, with its own weights. It stays null until the
     * first updateBeliefs call.
     */
    private List<PlayerStatus> playerStates;

    /**
     * Last vote target announced. buildAction skips announcing it again, and vote consumes and
     * clears it.
     */
    private Player voteTarget;
    /**
     * Last attack target announced, handled like voteTarget by buildAction and attack.
     */
    private Player attackTarget;

    /**
     * Collects the ATTACK whispers read in whisper. Its voteFrequency feeds the attack scale.
     */
    private VoteFrequency history;
    private AttitudeChooser planner;

    private Player self;
    private Personality config;

    /**
     * Per-player starting trust for the current updateBeliefs call, cleared at the start of each
     * call.
     */
    private ListMap<Player, Double> prior;
    /**
     * Each wolf estimator's probability map, keyed to its normalized weight (the estimator weight
     * times the probability it gives this agent).
     */
    private ListMap<ListMap<Player, Double>, Double> likelihoods;
    /**
     * Mean weight over alive players other than self. It is the threshold for trust and distrust,
     * and halved it limits which claimed players stay out of the vote pool.
     */
    private double averageTrust;

    /**
     * Sets only identity, personality and the belief containers. reset must still be called before
     * the agent can act.
     */
    public WerewolfAgent(Player self, Personality config) {
        this.self = self;
        this.config = config;
        this.prior = new ListMap<>();
        this.likelihoods = new ListMap<>();
        this.averageTrust = 0.0;
    }

    /**
     * Picks uniformly among alive players other than self. It is the last resort when a weighted
     * pick returns null.
     */
    private final Player pickRandomOther() {
        List<Player> players = Game.getInstance().getAlivePlayers();
        players.remove(self);
        return players.get(WeightedStats.nextRandom(players.size()));
    }

    /**
     * Like pickRandomOther, but also drops every key of claims so the fallback attack never lands
     * on a wolf-side partner.
     */
    private final Player pickRandomAttackTarget() {
        List<Player> players = Game.getInstance().getAlivePlayers();
        players.remove(self);

        for (Player claimed : claims.keys) {
            players.remove(claimed);
        }

        return players.get(WeightedStats.nextRandom(players.size()));
    }

    /**
     * Pulls target toward base by a share that peaks at target 0.5 and vanishes at 0 or 1. With
     * target 0.5, base 0.2 and bias 1, adjusted is 0.75 and the result is 0.2*0.75 + 0.25*0.5 =
     * 0.275. At target 1 the result stays 1.
     */
    private final static double blend(double target, double base, double bias) {
        double adjusted = bias * 3.0 * target * (1.0 - target);
        return base * adjusted + (1.0 - adjusted) * target;
    }

    /**
     * <p>自分が持っている信頼のリストを作成する</p>
     *
     * @return プレイヤーと、自分が持っているそのプレイヤーの信頼度
     */
    public ListMap<Player, Double> getTrust() {
        // Entries follow the order of playerStates.
        ListMap<Player, Double> list = new ListMap<>();

        for (PlayerStatus status : playerStates) {
            list.append(status.getPlayer(), status.getWeight());
        }

        return list;
    }

    /**
     * Builds divine weights in up to four tiers, each tried only when pruneTo rejects the one
     * before, with self zeroed every time. Tier one takes alive, unchanged players not labelled
     * seer or medium. Tier two swaps the changed test for isResolved and drops the probability
     * factor. Tier three uses getNonFreemasonWeights without resolved players, and tier four uses
     * all alive players.
     */
    public ListMap<Player, Double> getDivineWeights() {
        Game game = Game.getInstance();
        ListMap<Player, Double> map = new ListMap<>();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            double weight;

            if (status.hasNoCause() && !status.isChanged() && status.getRole() != Role.MEDIUM && status.getRole() !=
                    Role.SEER) {
                // w(1-w) peaks at 0.5, so 0.5 gives 0.25 and 0.9 gives 0.09: the divine goes to
                // players the agent is least sure about. The last factor turns negative when
                // probability times agreeableness exceeds 1, hence the clamp below.
                weight = status.getWeight() * (1.0 - status.getWeight()) *
                        (1.0 - game.getProbabilityOf(status.getPlayer()) * config.getAgreeableness());

                if (weight < 0.0) {
                    map.append(status.getPlayer(), 0.0);
                    continue;
                }
            } else {
                map.append(status.getPlayer(), 0.0);
                continue;
            }

            map.append(status.getPlayer(), weight);
        }

        // The self entry is overwritten after the loop, so self gets zero whatever its status
        // says.
        map.put(this.self, 0.0);

        if (WeightedStats.pruneTo(map, 3, 1)) {
            return map;
        }

        map.clear();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            double weight;

            if (status.hasNoCause() && !status.isResolved(this.self) && status.getRole() != Role.MEDIUM && status.getRole() != Role.SEER) {
                weight = status.getWeight() * (1.0 - status.getWeight());
            } else {
                map.append(status.getPlayer(), 0.0);
                continue;
            }

            map.append(status.getPlayer(), weight);
        }

        map.put(this.self, 0.0);

        if (WeightedStats.pruneTo(map, 3, 1)) {
            return map;
        }

        // Third tier: distrust-based weights without freemasons, with already resolved players
        // zeroed.
        map = getNonFreemasonWeights();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);

            if (status.isResolved(this.self)) {
                map.put(status.getPlayer(), 0.0);
            }
        }

        map.put(self, 0.0);

        // This tier is checked with 2 rather than 3, unlike the two tiers before it.
        if (WeightedStats.pruneTo(map, 2, 1)) {
            return map;
        }

        // Last tier: every alive player at 1.0 except self, returned without a pruneTo check.
        map = getAliveWeights();
        map.put(this.self, 0.0);

        return map;
    }

    public List<Player> getFoxes() {
        return this.foxes;
    }

    /**
     * Guard weights favour trusted role holders. The factor is 0.1 by default and 0.2 for medium
     * or freemason. For seer it grows with the alive count, so 9 alive gives 0.45. Dead players
     * and self get zero, and getFreemasonWeights is the fallback when pruneTo rejects the map.
     */
    public ListMap<Player, Double> getGuardWeights() {
        Game game = Game.getInstance();
        ListMap<Player, Double> map = new ListMap<>();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            double weight;

            if (status.hasNoCause()) {
                double factor = 0.1;

                if (status.getRole() == Role.SEER) {
                    factor = 0.1 * (game.getAliveCount() / 2.0);
                } else if (status.getRole() == Role.MEDIUM || status.getRole() == Role.FREEMASON) {
                    factor = 0.2;
                }

                weight = status.getWeight() * factor *
                        (1.0 - game.getProbabilityOf(status.getPlayer()) * config.getAgreeableness());

                if (weight < 0.0) {
                    map.append(status.getPlayer(), 0.0);
                    continue;
                }
            } else {
                map.append(status.getPlayer(), 0.0);
                continue;
            }

            map.append(status.getPlayer(), weight);
        }

        map.put(this.self, 0.0);

        if (WeightedStats.pruneTo(map, 3, 1)) {
            return map;
        }

        map = getFreemasonWeights();

        map.put(self, 0.0);

        return map;
    }

    public Role getAssumedRole() {
        return this.assumedRole;
    }

    public String getName() {
        return self.getName();
    }

    /**
     * Endgame rule that applies only with fewer than 5 alive; otherwise, or when no rule fires, it
     * returns null. The werewolf case returns its own result directly. The other cases leave the
     * switch and use target.
     */
    public Player chooseVoteTargetByRole() {
        Game game = Game.getInstance();
        Player target = null;

        if (game.getAliveCount() < 5) {
            List<Player> players = game.getAlivePlayers();
            players.remove(this.self);

            switch (this.role) {
                case WEREWOLF:
                    Player opponent = null;

                    // For each vote round of today, the first voted player whose status is
                    // labelled FREEMASON is kept. A match in a later round replaces an earlier
                    // one.
                    for (ListMap<Player, Player> votes : game.getVoteHistory().getRound(game.getDayIndex())) {
                        for (int i = 0; i < votes.size(); i++) {
                            Player candidate = votes.valueAt(i);
                            PlayerStatus status = null;

                            for (int j = 0; j < this.playerStates.size(); j++) {
                                status = this.playerStates.get(j);

                                if (candidate.equals(status.getPlayer())) {
                                    break;
                                }

                                status = null;
                            }

                            if (status.getRole().equals(Role.FREEMASON)) {
                                opponent = candidate;
                                break;
                            }
                        }
                    }

                    return opponent;
                case LUNATIC:
                    for (int i = 0; i < playerStates.size(); i++) {
                        PlayerStatus status = playerStates.get(i);

                        // Lunatic: the first alive other player labelled FREEMASON in playerStates
                        // order.
                        if (players.contains(status.getPlayer()) && status.getRole() == Role.FREEMASON) {
                            return status.getPlayer();
                        }
                    }

                    break;
                case FANATIC:
                    // Fanatic: only when removing every claims key leaves exactly one other alive
                    // player does it become the target.
                    for (Player claimed : claims.keys) {
                        players.remove(claimed);
                    }

                    if (players.size() == 1) {
                        target = players.get(0);
                    }

                    break;
                case IMMORALIST:
                    // Immoralist: same rule as the fanatic, but with the known foxes removed.
                    for (Player fox : foxes) {
                        players.remove(fox);
                    }

                    if (players.size() == 1) {
                        target = players.get(0);
                    }

                    break;
            }
        }

        return target;
    }

    /**
     * Builds a question rather than a vote. Turn.randomIndex selects the question kind, and any
     * kind other than 1 to 3 gives null. Rankings use the inverse of summed matrix entries, so
     * column sums of 2 and 4 give weights 0.5 and 0.25 and favour players with lower sums.
     */
    public GameAction chooseVoteAction() {
        Game game = Game.getInstance();
        TrustMatrix matrix = game.getTrustMatrix();
        List<Player> players = game.getAlivePlayers();

        double[][] beliefs = matrix.trustMatrixFor(players);
        double[] popularity = new double[players.size()];

        ListMap<Player, Double> ranking = new ListMap<>();
        int kind = Turn.randomIndex();

        switch (kind) {
            case 1:
                // Kind 1: column i summed over all rows, self included in the ranking. Asks about
                // a random verb toward the chosen player.
                for (int i = 0; i < players.size(); i++) {
                    for (int j = 0; j < players.size(); j++) {
                        popularity[i] += beliefs[j][i];
                    }

                    ranking.append(players.get(i), 1.0 / popularity[i]);
                }

                Player votee = WeightedStats.pickWeighted(ranking);
                TalkAction word = Turn.randomVerb();

                if (votee == null) {
                    return null;
                }

                return GameAction.askAny(self, word, votee);

            case 2:
                // Kind 2 first picks a source by inverse row sums, excluding self.
                for (int i = 0; i < players.size(); i++) {
                    for (int j = 0; j < players.size(); j++) {
                        popularity[i] += beliefs[i][j];
                    }

                    Player candidate = players.get(i);

                    if (candidate != this.self) {
                        ranking.append(candidate, 1.0 / popularity[i]);
                    }
                }

                Player src = WeightedStats.pickWeighted(ranking);
                ranking.clear();

                // popularity is not cleared here, so the destination ranking uses row sums plus
                // column sums. The chosen source is left out.
                for (int i = 0; i < players.size(); i++) {
                    for (int j = 0; j < players.size(); j++) {
                        popularity[i] += beliefs[j][i];
                    }

                    Player candidate = players.get(i);

                    if (src != candidate) {
                        ranking.append(candidate, 1.0 / popularity[i]);
                    }
                }

                Player dst = WeightedStats.pickWeighted(ranking);

                if (src != null && dst != null) {
                    return GameAction.askAbout(self, src, dst);
                }

                // Without both a source and a destination, control falls through to the final
                // null.
                break;
            case 3:
                // Kind 3: same row-sum ranking as the source in kind 2. It asks the chosen player
                // whom they would target with a random verb.
                for (int i = 0; i < players.size(); i++) {
                    for (int j = 0; j < players.size(); j++) {
                        popularity[i] += beliefs[i][j];
                    }

                    Player candidate = players.get(i);

                    if (candidate != this.self) {
                        ranking.append(candidate, 1.0 / popularity[i]);
                    }
                }

                Player asker = WeightedStats.pickWeighted(ranking);
                TalkAction verb = Turn.randomVerb();

                if (asker == null) {
                    return null;
                }

                return GameAction.askWho(self, asker, verb);
        }

        return null;
    }

    public Role getRole() {
        return this.role;
    }

    public GameAction getPendingAction() {
        return this.pendingAction;
    }

    /**
     * Turns an attitude chosen by the planner into an action. vote and attack may be null, and
     * then VOTE or ATTACK produce nothing. A pick equal to the already announced target also gives
     * null, so the same target is not announced twice in a row.
     */
    public GameAction buildAction(Attitude type, ListMap<Player, Double> vote, ListMap<Player, Double> attack) {
        Game game = Game.getInstance();
        GameAction action = null;
        Player target;

        switch (type) {
            case QUESTION:
                action = chooseVoteAction();
                break;

            case TRUST:
                action = makeTrustAction();
                break;

            case DISTRUST:
                action = makeDistrustAction();
                break;

            case ANSWER:
                // ANSWER replies only if the game links a pending turn to this agent.
                Turn turn = game.getLink(this.self);

                if (turn != null) {
                    action = resolveAction(turn);
                }

                break;

            case ATTACK:
                target = null;

                if (attack != null) {
                    target = WeightedStats.pickWeighted(attack);
                }

                if (target == null || this.attackTarget == target) {
                    break;
                }

                this.attackTarget = target;
                action = GameAction.attack(this.self, target, 1.0);

                break;

            case VOTE:
                target = null;

                if (vote != null) {
                    target = WeightedStats.pickWeighted(vote);
                }

                if (target == null || this.voteTarget == target) {
                    break;
                }

                this.voteTarget = target;
                action = GameAction.voteFor(self, target);

                break;
        }

        return action;
    }

    /**
     * Pending questions addressed to this agent take priority, and a random one is answered.
     * Otherwise, if the announced vote target's weight has dropped to zero, a new target is picked
     * and announced at once. If neither applies, the planner's weights are refreshed for the round
     * and its primary attitude is built. Only the answer and planner paths call recordResult.
     */
    public GameAction decideAction(int round) {
        Game game = Game.getInstance();
        List<Turn> buffer = game.getEvents(this.self);

        if (buffer.size() > 0) {
            int index = WeightedStats.nextRandom(buffer.size());
            GameAction action = resolveAction(buffer.get(index));

            game.recordResult(this, action);

            return action;
        }

        // Weights are computed once and passed into buildAction, so the planner path and the
        // re-vote check see the same map.
        ListMap<Player, Double> vote = getVoteWeights();

        if (this.voteTarget != null && vote.get(voteTarget) <= 0.0) {
            this.voteTarget = WeightedStats.pickWeighted(vote);

            if (this.voteTarget != null) {
                return GameAction.voteFor(self, this.voteTarget);
            }
        }

        // Planner weights must be set before pickPrimary, because they depend on this round, the
        // night talk count and the number of links to this agent.
        this.planner.setVoteWeight(round);
        this.planner.setQuestionWeight(round, game.getNightTalkCount());
        this.planner.setAnswerWeight(game.countLinks(this.self));

        GameAction action = buildAction(this.planner.pickPrimary(), vote, null);

        game.recordResult(this, action);

        return action;
    }

    public ListMap<Player, Double> getVoteWeights() {
        Game game = Game.getInstance();
        Player target = chooseVoteTargetByRole();
        Double zero = 0.0;

        // 終盤は役職ごとに決めた相手だけに投票する
        if (target != null) {
            ListMap<Player, Double> map = new ListMap<>();

            for (int i = 0; i < playerStates.size(); i++) {
                map.append(playerStates.get(i).getPlayer(), zero);
            }

            map.put(target, 1.0);

            return map;
        }

        // Vote tally for today, used for the cursed count in the check below.
        RoundTally tally = game.getVoteState();

        // This applies while the seer log count is under half the alive count (e.g. 4 against 9)
        // and fewer players have been cursed than there are foxes. Each active estimator's suspect
        // is then spared from the vote.
        if (game.getSeerLogCount() * 2 - game.getAliveCount() < 0 && tally.getCursedCount() < game.getRoleCount(Role.FOX)) {
            // Starts from the base weights, then zeroes each candidate that an active estimator
            // points at.
            ListMap<Player, Double> map = getBaseVoteWeights();

            for (WolfEstimator estimator : game.getLogs()) {
                Player suspect = estimator.getCandidate();

                if (estimator.getWeight() > 0.0 && suspect != null) {
                    map.put(suspect, zero);
                }
            }

            if (WeightedStats.pruneTo(map, 4, 1)) {
                return map;
            }

            // Fallback when pruneTo rejects the filtered map: distrust weights without freemasons,
            // self and the fanatic's partner.
            ListMap<Player, Double> fallback = getNonFreemasonWeights();
            fallback.put(self, zero);
            excludeFanaticPartner(fallback);

            return fallback;
        }

        // Outside the early fox phase, base weights are used directly, with the same fallback.
        return getFallbackVoteWeights();
    }

    public ListMap<Player, Double> getFallbackVoteWeights() {
        ListMap<Player, Double> map = getBaseVoteWeights();

        if (WeightedStats.pruneTo(map, 4, 1)) {
            return map;
        }

        ListMap<Player, Double> fallback = getNonFreemasonWeights();
        fallback.put(self, 0.0);
        excludeFanaticPartner(fallback);

        return fallback;
    }

    /**
     * Mirrors the vote logic of decideAction for night actions. If the announced attack target has
     * dropped to zero weight, it re-picks and attacks at once. Otherwise the planner's secondary
     * attitude is built with the attack map. Only werewolves refresh the planner's attack weight
     * first.
     */
    public GameAction decideAttackAction(int round) {
        ListMap<Player, Double> attack = this.getAttackWeights();

        if (this.attackTarget != null && attack.get(attackTarget) <= 0.0) {
            this.attackTarget = WeightedStats.pickWeighted(attack);

            if (this.attackTarget != null) {
                return GameAction.attack(self, this.attackTarget, 1.0);
            }
        }

        if (this.role == Role.WEREWOLF) {
            this.planner.setAttackWeight(round);
        }

        return buildAction(this.planner.pickSecondary(), null, attack);
    }

    /**
     * Alive players labelled FREEMASON get a fixed 1.0, other alive players get their trust
     * weight, and dead players get 0. anyPositive tracks only players not labelled freemason, so a
     * map holding only freemasons still falls back to getAliveWeights.
     */
    public ListMap<Player, Double> getFreemasonWeights() {
        ListMap<Player, Double> map = new ListMap<>();
        boolean anyPositive = false;

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            double weight;

            if (status.hasNoCause()) {
                if (status.getRole().equals(Role.FREEMASON)) {
                    weight = 1.0;
                } else {
                    weight = status.getWeight();

                    if (weight > 0.0) {
                        anyPositive = true;
                    }
                }
            } else {
                map.append(status.getPlayer(), 0.0);
                continue;
            }

            map.append(status.getPlayer(), weight);
        }

        return anyPositive ? map : getAliveWeights();
    }

    /**
     * Trust weights for alive others strictly above limit, all others 0. The negated comparison
     * also zeroes everyone when limit is NaN, which happens when averageTrust had no alive players
     * to average.
     */
    public ListMap<Player, Double> getTrustAbove(final double limit) {
        ListMap<Player, Double> map = new ListMap<>();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);

            if (status.hasCause() || status.getPlayer().equals(self) || !(limit < status.getWeight())) {
                map.append(status.getPlayer(), 0.0);
            } else {
                map.append(status.getPlayer(), status.getWeight());
            }
        }

        return map;
    }

    /**
     * Picks a trusted player above the average, weighted by trust. It returns null when nobody
     * qualifies.
     */
    public GameAction makeTrustAction() {
        ListMap<Player, Double> list = getTrustAbove(this.averageTrust);
        Player target = WeightedStats.pickWeighted(list);

        return target != null ? GameAction.trustAction(self, target) : null;
    }

    /**
     * Returns the claims key list itself, so callers see later changes and any change they make
     * alters claims.
     */
    public List<Player> getClaimedPlayers() {
        return this.claims.keys;
    }

    /**
     * Prepares the agent for a new game with the given role. Nulling playerStates makes the next
     * updateBeliefs rebuild it from the night records. prior and likelihoods are left alone
     * because updateBeliefs clears them itself.
     */
    public void reset(Role role) {
        Game game = Game.getInstance();

        this.role = role;
        this.assumedRole = Role.NONE;

        this.playerStates = null;
        this.active = true;

        this.pendingAction = null;
        this.fallbackAction = null;

        this.roleCounts = new ListMap<>();
        this.identified = new ArrayList<>();

        this.claims = new ListMap<>();
        this.biases = new ListMap<>();

        this.foxes = new ArrayList<>();

        this.freemasonScores = new ListMap<>();
        this.freemasonGroup = new ArrayList<>();
        this.freemasonCount = 0;

        this.candidates = null;

        this.remainingCount = game.getPlayerCount();
        // One hunter gives 1.5. Used by getAttackWeights for players not labelled with a role.
        this.attackBaseRate = game.getRoleCount(Role.HUNTER) + 0.5;

        this.voteTarget = null;
        this.attackTarget = null;

        this.history = new VoteFrequency();
        this.planner = new AttitudeChooser(this.config);

    }

    public boolean getActive() {
        return this.active;
    }

    /**
     * Core vote weights. Zero goes to dead players, freemason whisperers, claims members trusted
     * above half the average, and the only fox when there is exactly one fox. Other players get a
     * role factor times scale, where scale = 1 + bias/2 + probability*agreeableness. The full bias
     * is added again afterwards, and negatives are clamped to zero. Self and the fanatic's partner
     * end at zero.
     */
    public ListMap<Player, Double> getBaseVoteWeights() {
        Game game = Game.getInstance();
        ListMap<Player, Double> map = new ListMap<>();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            Player target = status.getPlayer();

            if (status.hasCause() ||
                    freemasonScores.keys.contains(target) ||
                    (claims.keys.contains(target) && status.getWeight() > averageTrust / 2.0) ||
                    (game.getRoleCount(Role.FOX) == 1 && foxes.contains(target))) {
                map.append(target, 0.0);
                continue;
            }

            Double strength = biases.get(target);
            double bias = strength == null ? 0.0 : strength.doubleValue() * 0.5;
            double factor = 1.0;
            double scale = bias + 1.0 + game.getProbabilityOf(status.getPlayer()) * config.getAgreeableness();

            switch (status.getRole()) {
                case SEER:
                    SeerLog log = game.getReports().get(target);
                    // Ratio of other seer reports to the alive count: 3 seer logs with 9 alive
                    // gives 2/9.
                    final double seerClaims = game.getSeerLogCount() - 1.0;
                    final double aliveCount = game.getAliveCount();
                    final double ratio = seerClaims / aliveCount;
                    final double invWeight = 1.0 - status.getWeight();
                    final double invTotal = 1.0 / game.getAlivePlayers().size();

                    // invTotal is 1 over the alive count, so with 10 alive this branch covers
                    // invWeight below 0.1 or above 0.9 (near-certain either way). Then the factor
                    // is invWeight, raised by 10% when this seer has reported at least as many
                    // blacks as there are wolves.
                    if (invWeight < invTotal || 1.0 - invTotal < invWeight) {
                        int count = log.getBlackCount();
                        factor = game.getRoleCount(Role.WEREWOLF) <= count ? invWeight * 1.1 : invWeight;
                    } else if (!(invWeight * ratio > 1.0)) {
                        factor = (log.isConsistent() ? invWeight * 2.0 : invWeight) * ratio;
                    }

                    break;

                case MEDIUM:
                    MediumLog details = game.getDetails().get(target);
                    final double mediumInvWeight = 1.0 - status.getWeight();
                    final double blackCount = details.getBlackCount();
                    // More black results raise the factor: 0 blacks gives 1-w, and 1 black gives
                    // (1-w)*1.667.
                    factor = mediumInvWeight * (blackCount / (0.5 + blackCount) + 1.0);

                    break;

                case FREEMASON:
                    factor = 0.0;
                    break;

                default:
                    factor = 1.0 - status.getWeight();
                    break;
            }

            double weight = factor * scale;

            // The bias is added here in full, on top of the half already in scale, so a suspected
            // player gains weight twice.
            if (biases.containsKey(target)) {
                weight += biases.get(target);
            }

            map.append(target, weight < 0.0 ? 0.0 : weight);
        }

        map.put(self, 0.0);
        excludeFanaticPartner(map);

        return map;
    }

    /**
     * Only for the fanatic. It zeroes the one claims member still alive so the fanatic does not
     * vote for it. valid becomes false only when two or more claimed players are alive, and then
     * nobody is zeroed.
     */
    public void excludeFanaticPartner(ListMap<Player, Double> map) {
        if (this.role != Role.FANATIC) {
            return;
        }

        List<Player> players = this.claims.keys;
        List<Player> alive = Game.getInstance().getAlivePlayers();
        Player player = null;
        boolean valid = true;

        for (Player claimed : players) {
            if (!alive.contains(claimed)) {
                continue;
            }

            if (player != null) {
                valid = false;
            } else {
                player = claimed;
            }
        }

        if (valid) {
            map.put(player, 0.0);
        }
    }

    public void mergeFoxInfo(WerewolfAgent agent) {
        // An immoralist takes the entry subjects from the GM's actions (the fox list). A fox takes
        // every acting player, without duplicates.
        if (this.role == Role.IMMORALIST) {
            Game game = Game.getInstance();
            // Takes the player messages addressed to the given agent through the notifier's reset
            // call.
            List<GameAction> log = game.getNotifier().resetPlayerMessages(agent);

            for (int i = 0; i < log.size(); i++) {
                GameAction action = log.get(i);

                if (!action.getPlayer().equals(game.getGmAgent())) {
                    continue;
                }

                for (Query entry : action.getEntries()) {
                    this.foxes.add((Player) entry.getSubject());
                }
            }
        } else if (this.role == Role.FOX) {
            Game game = Game.getInstance();
            List<GameAction> log = game.getNotifier().resetPlayerMessages(agent);

            for (int i = 0; i < log.size(); i++) {
                Player player = log.get(i).getPlayer();

                if (!this.foxes.contains(player)) {
                    this.foxes.add(player);
                }
            }
        }
    }

    /**
     * Clears the previous day's announced targets, then prepares the day's role announcement in
     * pendingAction. Werewolves fake the report for their assumed role. Lunatics, fanatics, foxes
     * and immoralists pick a fake role on day 0 first. Medium and cat come out on day 0, and the
     * hunter reports a guard or comes out. Any pending action is then also posted to the notifier.
     */
    @Override
    public void startDay() {
        Game game = Game.getInstance();
        GameAction action;

        this.attackTarget = null;
        this.voteTarget = null;

        if (this.role == Role.WEREWOLF) {
            if (this.assumedRole == Role.SEER) {
                this.performWolfDivine();
            } else if (this.assumedRole == Role.MEDIUM) {
                this.performMediumReport();
            }
        } else if (this.role == Role.LUNATIC || this.role == Role.FANATIC) {
            if (game.getDayIndex() <= 0) {
                if (this.role == Role.FANATIC) {
                    this.markSuspectedPlayers(this);
                }

                // Index 0 of each count vector is the seer count and index 1 the medium count,
                // each weighted by that vector's probability. With totals 0.6 and 0.4 the agent
                // fakes seer 60% of the time. A zero total leaves it as a plain villager.
                final ListMap<IntList, Double> probabilities = game.getProbabilities();
                double seerWeight = 0.0;
                double mediumWeight = 0.0;

                for (int i = 0; i < probabilities.size(); i++) {
                    IntList list = probabilities.keyAt(i);
                    double weight = probabilities.valueAt(i);

                    seerWeight += list.get(0).intValue() * weight;
                    mediumWeight += list.get(1).intValue() * weight;
                    list.get(2).intValue();
                }

                double total = mediumWeight + seerWeight;

                if (total <= 0.0) {
                    this.assumedRole = Role.VILLAGER;
                } else if (WeightedStats.nextUniform() < seerWeight / total) {
                    this.assumedRole = Role.SEER;
                } else {
                    this.assumedRole = Role.MEDIUM;
                }
            }

            if (this.assumedRole == Role.SEER) {
                this.performWolfDivine();
            } else if (this.assumedRole == Role.MEDIUM) {
                this.performMediumReport();
            }
        } else if (this.role == Role.FOX || this.role == Role.IMMORALIST) {
            if (game.getDayIndex() <= 0) {
                mergeFoxInfo(this);

                // Claims the role with more slots unless that claim already has a majority, in
                // which case it starts as a villager and may still switch below.
                if (game.getRoleCount(Role.SEER) > game.getRoleCount(Role.MEDIUM)) {
                    this.assumedRole = game.hasMajoritySeer() ? Role.VILLAGER : Role.SEER;
                } else {
                    this.assumedRole = game.hasMajorityMedium() ? Role.VILLAGER : Role.MEDIUM;
                }

                if (this.assumedRole == Role.VILLAGER) {
                    final ListMap<IntList, Double> probabilities = game.getProbabilities();
                    double seerWeight = 0.0;
                    double mediumWeight = 0.0;
                    double foxWeight = 0.0;

                    for (int i = 0; i < probabilities.size(); i++) {
                        IntList list = probabilities.keyAt(i);
                        double weight = probabilities.valueAt(i);

                        seerWeight += list.get(0).intValue() * weight;
                        mediumWeight += list.get(1).intValue() * weight;
                        foxWeight += list.get(2).intValue() * weight;
                    }

                    // The fox count is weighted five times so staying villager stays likely. The
                    // two draws are independent: with seer, medium and fox totals of 1 each, the
                    // total is 7, SEER has a 1/7 chance and MEDIUM (6/7)(1/7) = 6/49.
                    double total = seerWeight + mediumWeight + foxWeight * 5.0;

                    if (total <= 0.0) {
                        this.assumedRole = Role.VILLAGER;
                    } else if (WeightedStats.nextUniform() < seerWeight / total) {
                        this.assumedRole = Role.SEER;
                    } else if (WeightedStats.nextUniform() < mediumWeight / total) {
                        this.assumedRole = Role.MEDIUM;
                    }
                }
            }

            if (this.assumedRole == Role.SEER) {
                this.performWolfDivine();
            } else if (this.assumedRole == Role.MEDIUM) {
                this.performMediumReport();
            }
        } else if (this.role == Role.MEDIUM) {
            if (game.getDayIndex() <= 0) {
                action = GameAction.mediumComingOut(self);

                this.pendingAction = action;
            }
        } else if (this.role == Role.HUNTER) {
            // Each day the hunter either extends its guard report or, with no guard target, comes
            // out as hunter.
            Player target = game.getGuardTarget(this);
            action = target != null ? GameAction.guardOrAdd(self, target, this.pendingAction) :
                    GameAction.hunterComingOut(self);

            this.pendingAction = action;
        } else if (this.role == Role.CAT && game.getDayIndex() <= 0) {
            action = GameAction.catComingOut(self);
            this.pendingAction = action;
        }

        if (this.pendingAction != null) {
            // A new GameAction built from the pending action goes to the notifier, so later
            // changes to pendingAction are made on a different object.
            Game.getInstance().getNotifier().addTalk(this, new GameAction(this.pendingAction));
        }
    }

    /**
     * Fills identified from every seer and medium log. It returns early once the list holds as
     * many entries as there are lunatic and fanatic roles combined. Null logs are skipped.
     */
    public void collectKnownPlayers() {
        Game game = Game.getInstance();

        if (this.identified.size() >= game.getRoleCount(Role.LUNATIC) + game.getRoleCount(Role.FANATIC)) {
            return;
        }

        List<SeerLog> reports = game.getReports().values;

        for (int i = 0; i < reports.size(); i++) {
            SeerLog report = reports.get(i);

            if (report == null) {
                continue;
            }

            for (int j = 0; j < report.getResultCount(); j++) {
                // A white result on a claims member, or a black result on someone outside claims,
                // marks the reporter.
                if (report.getResult(j) == Colour.WHITE && claims.containsKey(report.getPlayerAt(j)) ||
                        report.getResult(j) == Colour.BLACK && !claims.containsKey(report.getPlayerAt(j))) {
                    this.identified.add(report.getSeer());
                }
            }
        }

        List<MediumLog> logs = game.getDetails().values;

        for (int i = 0; i < logs.size(); i++) {
            MediumLog log = logs.get(i);

            if (log == null) {
                continue;
            }

            for (int j = 0; j < log.getCount(); j++) {
                if (log.getStateAt(j) == Colour.WHITE && claims.containsKey(log.getPlayerAt(j)) ||
                        log.getStateAt(j) == Colour.BLACK && !claims.containsKey(log.getPlayerAt(j))) {
                    this.identified.add(log.getPlayer());
                }
            }
        }
    }

    /**
     * Night whisper. ATTACK whispers are first folded into history. On day 0, werewolves spend
     * rounds 0 to 3 agreeing on role counts and fake claims, and freemasons spend rounds 0 to 3
     * agreeing who comes out. On later days both send an attack action. Other roles whisper "over"
     * in round 0 only. Branches that whisper themselves or have nothing to say return before the
     * shared addTalk at the end.
     */
    @Override
    public void whisper(int round) {
        Game game = Game.getInstance();
        TalkLog log = game.getNotifier();

        List<GameAction> buffer = log.takeByType(this, ActionType.ATTACK);

        for (int i = 0; i < buffer.size(); i++) {
            GameAction action = buffer.get(i);
            this.history.record(action);
        }

        GameAction action = null;

        if (this.role == Role.WEREWOLF) {
            if (game.getDayIndex() <= 0) {
                if (round <= 0) {
                    // Proposes one count vector, drawn by probability, with a random confidence.
                    IntList counts = WeightedStats.pickWeighted(game.getProbabilities());

                    action = GameAction.pretendNum(self, counts, Math.random());
                } else if (round == 1) {
                    // 最も確信度の高い仲間の役職数内訳を採用する
                    List<GameAction> pretendNums = log.takeByType(this, ActionType.PRETENDNUM);
                    ListMap<Player, ListMap<Role, Integer>> guesses = new ListMap<>();
                    ListMap<Player, Double> chances = new ListMap<>();

                    for (int i = 0; i < pretendNums.size(); i++) {
                        // Only the first PRETENDNUM from each player sets its confidence. Later
                        // ones from the same player add to or overwrite its role counts.
                        GameAction claim = pretendNums.get(i);
                        Player player = claim.getPlayer();

                        if (!guesses.containsKey(player)) {
                            guesses.put(player, new ListMap<>());
                            chances.put(player, claim.getChance());
                        }

                        List<Query> entries = claim.getEntries();

                        for (Query entry : entries) {
                            guesses.get(claim.getPlayer()).put((Role) entry.getObject(), (Integer) entry.getSubject());
                        }

                    }

                    // The counts of the highest-confidence whisperer become this agent's
                    // roleCounts.
                    Player player = WeightedStats.argMax(chances);

                    for (Iterator<Role> it = guesses.get(player).keys.iterator(); it.hasNext(); ) {
                        Role key = it.next();
                        roleCounts.put(key, guesses.get(player).get(key));
                    }

                    return;
                } else if (round == 2) {
                    final boolean hasSeer = roleCounts.get(Role.SEER) > 0;
                    final boolean hasMedium = roleCounts.get(Role.MEDIUM) > 0;
                    // With both seer and medium slots left, this is a coin flip. Otherwise MEDIUM
                    // is picked whenever no seer slot is left, and SEER in every other case. This
                    // relies on roleCounts having been filled in round 1.
                    Role selected = (hasSeer && hasMedium ? !(Math.random() > 0.5) : !hasSeer) ? Role.MEDIUM : Role.SEER;

                    action = GameAction.pretendRole(this.self, selected, Math.random());
                } else {
                    if (round == 3) {
                        // Round 3 reads every wolf's PRETENDROLE whisper, records each as a claims
                        // entry with its confidence, and reconciles the claims against roleCounts.
                        List<GameAction> cos = log.takeByType(this, ActionType.PRETENDROLE);
                        ListMap<Player, Double> conviction = new ListMap<>();
                        // 自信度を計算してソート
                        for (int i = 0; i < cos.size(); i++) {
                            final GameAction co = cos.get(i);
                            conviction.put(co.getPlayer(), co.getChance());
                            Query query = co.getEntries().get(0);
                            claims.put(co.getPlayer(), new Pair<>((Role) query.getObject(), co.getChance()));
                        }

                        WeightedStats.sortByValue(conviction, true);

                        // すでに自分の味方に役職COされているものをCO撤回
                        for (Player player : conviction.keys) {
                            final Pair<Role, Double> belief = claims.get(player);
                            // Hunter and cat claims use the VILLAGER slot.
                            final Role claimedRole = belief.getKey() == Role.HUNTER || belief.getKey() == Role.CAT ?
                                    Role.VILLAGER : belief.getKey();

                            // With no slot left for the role, the claim drops to VILLAGER with
                            // confidence 1.0 and conviction 0. The second sort then places it
                            // among the lowest, so it is first in line for unclaimed roles.
                            if (roleCounts.get(claimedRole) <= 0) {
                                claims.put(player, new Pair<>(Role.VILLAGER, 1.0));
                                conviction.put(player, 0.0);
                            } else {
                                roleCounts.put(claimedRole, roleCounts.get(claimedRole) - 1);
                            }
                        }
                        WeightedStats.sortByValue(conviction, true);
                        // 出せてない役職のCO: each unclaimed role goes to the next player, lowest
                        // conviction first; past the last player, the last one takes the rest.
                        int next = 0;
                        for (Role unclaimed : roleCounts.keys) {
                            if (roleCounts.get(unclaimed) <= 0 || unclaimed == Role.VILLAGER) {
                                continue;
                            }
                            // Example: with two players and four open roles the indices are 0, 1,
                            // 1, 1, so the last player's claim is overwritten and keeps only the
                            // last role.
                            int at = Math.min(next++, conviction.size() - 1);
                            Player top = conviction.keyAt(at);
                            claims.put(top, new Pair<>(unclaimed, conviction.valueAt(at)));
                        }
                        // 自分の役職を確定
                        log.addTalk(this, GameAction.pretendRole(this.self, claims.get(this.self).getKey(), claims.get(this.self).getValue()));
                        // From here on assumedRole drives startDay's fake reports.
                        this.assumedRole = claims.get(this.self).getKey();
                    }
                    return;
                }
            } else {
                // After day 0 the wolf whispers its attack choice. A null choice means nothing is
                // whispered.
                action = decideAttackAction(round);

                if (action == null) {
                    return;
                }
            }
        } else if (this.role == Role.FREEMASON) {
            if (game.getDayIndex() <= 0) {
                if (round <= 0) {
                    // Proposes a freemason count between 1 and the freemason role count.
                    int count = WeightedStats.nextRandom(game.getRoleCount(Role.FREEMASON)) + 1;

                    action = GameAction.freemasonNum(this.self, count, WeightedStats.nextUniform());
                } else if (round == 1) {
                    double totalScore = 0.0;
                    List<GameAction> actions = game.getNotifier().takeByType(this, ActionType.FREEMASONNUM);

                    List<Player> scoredPlayers = this.freemasonScores.keys;
                    for (int i = 0; i < actions.size(); i++) {
                        action = actions.get(i);
                        Player player = action.getPlayer();
                        if (!scoredPlayers.contains(player)) {
                            freemasonScores.put(player, 0.0);
                        }
                        // The count comes from the whisper with the highest chance, and the
                        // earlier one wins a tie.
                        if (totalScore < action.getChance()) {
                            totalScore = action.getChance();
                            freemasonCount = (Integer) action.getEntries().get(0).getSubject();
                        }
                    }

                    final double probability = WeightedStats.nextUniform();

                    // The more freemasons agreed to come out, the likelier this one says it will:
                    // a count of 1 out of 2 gives a 0.5 chance.
                    if (probability < (double) freemasonCount / (double) game.getRoleCount(Role.FREEMASON)) {
                        action = GameAction.freemasonLieCo(this.self, WeightedStats.nextUniform());
                    } else {
                        action = GameAction.freemasonLieHidden(this.self, WeightedStats.nextUniform());
                    }
                } else if (round == 2) {
                    List<GameAction> actions = game.getNotifier().takeByType(this, ActionType.FREEMASONLIE);

                    for (int i = 0; i < actions.size(); i++) {
                        action = actions.get(i);
                        // HIDDEN statements become negative scores, so players who said they would
                        // come out sort apart from those who would hide.
                        int sign = action.getEntries().get(0).getObject().equals(Target.HIDDEN) ? -1 : 1;
                        freemasonScores.put(action.getPlayer(), sign * action.getChance());
                    }

                    WeightedStats.sortByValue(freemasonScores, false);

                    int position = freemasonScores.keys.indexOf(this.self);

                    // Only players whose position after sorting is below freemasonCount say they
                    // will come out.
                    if (position < freemasonCount) {
                        action = GameAction.freemasonLieCo(this.self, 1.0);
                    } else {
                        action = GameAction.freemasonLieHidden(this.self, 1.0);
                    }
                } else if (round == 3) {
                    // The first freemasonCount sorted players form the group, whether or not self
                    // is among them.
                    for (int i = 0; i < freemasonCount; i++) {
                        freemasonGroup.add(this.freemasonScores.keys.get(i));
                    }

                    action = GameAction.freemasonComingOut(this.self, this.freemasonGroup);
                    // The coming-out is kept for the day as well as whispered now.
                    this.pendingAction = action;
                } else {
                    action = GameAction.over(this.self);
                }
            } else {
                action = decideAttackAction(round);

                if (action == null) {
                    return;
                }
            }
        } else if (round <= 0) {
            action = GameAction.over(this.self);
        } else {
            return;
        }

        log.addTalk(this, action);
    }

    /**
     * Adds the sender of each message to the given agent as a claims key with a null value, so it
     * is treated as wolf-side. Existing keys are kept. Self is skipped unless this agent is a
     * werewolf.
     */
    public void markSuspectedPlayers(WerewolfAgent agent) {
        Game game = Game.getInstance();
        List<GameAction> actions = game.getNotifier().resetPlayerMessages(agent);

        for (int i = 0; i < actions.size(); i++) {
            Player player = actions.get(i).getPlayer();

            if (this.role != Role.WEREWOLF && player.equals(this.self) || this.claims.keys.contains(player)) {
                continue;
            }

            this.claims.put(player, null);
        }
    }

    /**
     * Votes for the announced target if there is one, clearing it for the next day. Otherwise it
     * draws from the vote weights, and uses a random other player if that draw fails.
     */
    @Override
    public void vote() {
        Game game = Game.getInstance();
        Player target = voteTarget;

        if (target != null) {
            voteTarget = null;
        } else {
            ListMap<Player, Double> weights = getVoteWeights();

            target = WeightedStats.pickWeighted(weights);

            if (target == null) {
                System.out.println("vote miss");
                target = pickRandomOther();
            }
        }

        game.requestVote(this, target);
    }

    /**
     * Stores each player's signed lie-report score, adds every positive scorer to the group once,
     * and queues a freemason coming-out with the updated group.
     */
    public void recordLieReports(List<GameAction> actions) {
        for (GameAction action : actions) {
            freemasonScores.put(action.getPlayer(),
                    (action.getEntries().get(0).getObject() == Target.HIDDEN ? -1.0 : 1.0) * action.getChance());
        }

        for (int i = 0; i < freemasonScores.size(); i++) {
            if (freemasonScores.valueAt(i) > 0.0 && !freemasonGroup.contains(freemasonScores.keyAt(i))) {
                freemasonGroup.add(freemasonScores.keyAt(i));
            }
        }

        this.pendingAction = GameAction.freemasonComingOut(self, freemasonGroup);
    }

    /**
     * Real seer: divines a target drawn from the divine weights, or a random other. It reads the
     * colour from the first entry of the game's reply and appends the result to the pending
     * report.
     */
    @Override
    public void divine() {
        Game game = Game.getInstance();
        Player target = WeightedStats.pickWeighted(getDivineWeights());

        if (target == null) {
            System.out.println("divine miss");
            target = pickRandomOther();
        }

        Query result = game.requestDivine(this, target).getEntries().get(0);
        Colour state = (Colour) result.getObject();

        this.pendingAction = GameAction.divineOrAdd(self, target, state, this.pendingAction);
    }

    public void setAssumedRole(Role role) {
        this.assumedRole = role;
    }

    /**
     * Attacks the announced target or a weighted pick, falling back to a random player outside
     * claims. The same random confidence goes to the game and to the whisper, so partners see it.
     */
    @Override
    public void attack() {
        Game game = Game.getInstance();

        Player target = attackTarget;

        if (target != null) {
            attackTarget = null;
        } else {
            ListMap<Player, Double> weights = getAttackWeights();
            target = WeightedStats.pickWeighted(weights);

            if (target == null) {
                System.out.println("attack miss");
                target = pickRandomAttackTarget();
            }
        }

        double percent = WeightedStats.nextUniform();

        game.requestAttack(this, target, percent);

        GameAction action = GameAction.attack(this.self, target, percent);
        Game.getInstance().getNotifier().addTalk(this, action);
    }

    public void setPendingAction(GameAction action) {
        this.pendingAction = action;
    }

    /**
     * Real medium: reads the colour from the game's reply and adds the last executed player's
     * result to the pending report.
     */
    @Override
    public void medium() {
        Game game = Game.getInstance();
        Query result = game.requestMedium(this).getEntries().get(0);
        Colour state = (Colour) result.getObject();

        this.pendingAction = GameAction.senseOrCreate(self, game.getLastExecuted(), state, this.pendingAction);
    }

    /**
     * Fake seer result for a werewolf or pretender. belief is this agent's trust in the target, or
     * 0 if the target is not in playerStates. A claimed partner trusted above 0.3 gets WHITE. When
     * the medium check below passes and a coin flip succeeds, it is also WHITE. Otherwise it is
     * BLACK if belief is under 0.3 or a draw reaches belief, else WHITE.
     */
    public void performWolfDivine() {
        Game game = Game.getInstance();
        Player target = WeightedStats.pickWeighted(getDivineWeights());
        Colour result;

        if (target == null) {
            System.out.println("wolf_divine miss");
            target = pickRandomOther();
        }

        double belief = 0.0;
        boolean claimed = claims.containsKey(target);

        for (PlayerStatus status : playerStates) {
            if (status.getPlayer().equals(target)) {
                belief = status.getWeight();
                break;
            }
        }

        if (claimed && 0.3 < belief) {
            result = Colour.WHITE;
        } else if (game.getMediumLogCount() - 1 != game.getRoleCount(Role.MEDIUM) ||
                game.getDeadMediumCount() >= game.getRoleCount(Role.MEDIUM) ||
                !(WeightedStats.nextUniform() < 0.5)) {
            if (belief < 0.3 || !(WeightedStats.nextUniform() < belief)) {
                result = Colour.BLACK;
            } else {
                result = Colour.WHITE;
            }
        } else {
            result = Colour.WHITE;
        }

        if (result == Colour.BLACK) {
            SeerLog details = game.getReports().get(self);

            // && binds tighter than ||. BLACK becomes WHITE when a previous report exists and
            // either the target is trusted above 0.5 with black count + 1 at least the wolf count,
            // or the target is the wolves' chosen victim.
            if (details != null && (belief > 0.5 &&
                    details.getBlackCount() + 1 >= game.getRoleCount(Role.WEREWOLF) ||
                    target.equals(game.getWolfTarget(this)))) {
                result = Colour.WHITE;
            }
        } else if (result == Colour.WHITE) {
            SeerLog details = game.getReports().get(self);

            // WHITE becomes BLACK near parity: with 2 wolves and no blacks yet, 5 alive gives 4 <=
            // 4 and flips, while 7 alive gives 6 <= 4 and does not.
            if (details != null && belief < 0.5 &&
                    game.getAliveCount() - 1 <= 2 *
                            (game.getRoleCount(Role.WEREWOLF) - details.getBlackCount())) {
                result = Colour.BLACK;
            }
        }

        this.pendingAction = GameAction.divineOrAdd(self, target, result, this.pendingAction);
    }

    @Override
    public void watch() {
    }

    /**
     * Fake medium result. With nobody executed it only comes out as medium. Otherwise it copies
     * the verdict on the executed player from seer logs of claimed or identified reporters. When
     * none gives a colour, it uses the shield flag or a trust-weighted draw. Count-based overrides
     * apply last.
     */
    public void performMediumReport() {
        Game game = Game.getInstance();
        Player target = game.getLastExecuted();
        GameAction action;

        if (target == null) {
            action = GameAction.mediumComingOut(self);
        } else {
            ListMap<Player, SeerLog> reports = game.getReports();
            Colour result = Colour.GREY;

            // Reporters are visited in key order, and a later matching log replaces an earlier
            // verdict, GREY included.
            for (Player player : reports.keys) {
                if (claims.containsKey(player) || this.identified.contains(player)) {
                    SeerLog details = reports.get(player);
                    result = details.getResultFor(target);
                }
            }

            if (result == Colour.GREY) {
                PlayerStatus executed = null;

                for (PlayerStatus status : playerStates) {
                    if (status.getPlayer().equals(target)) {
                        executed = status;
                        break;
                    }
                }

                if (executed.isShielded()) {
                    result = Colour.WHITE;
                } else {
                    result = WeightedStats.nextUniform() < executed.getWeight() ? Colour.WHITE : Colour.BLACK;
                }
            }

            MediumLog details = game.getDetails().get(self);

            if (details != null) {
                // Once its blacks plus one would reach the wolf count it reports WHITE. Failing
                // that, near parity (alive - 1 <= twice the wolves not yet called black) it
                // reports BLACK.
                if (details.getBlackCount() + 1 >= game.getRoleCount(Role.WEREWOLF)) {
                    result = Colour.WHITE;
                } else if (game.getAliveCount() - 1 <=
                        2 * (game.getRoleCount(Role.WEREWOLF) - details.getBlackCount())) {
                    result = Colour.BLACK;
                }
            }

            action = GameAction.senseOrCreate(self, target, result, this.pendingAction);
        }

        this.pendingAction = action;
    }

    /**
     * Day talk for one round. fallbackAction is computed at most once until submitted. On days 0
     * and 1 a fake seer may drop a report that night deaths would expose, and werewolves cut
     * surplus seer or medium claims in round 1. On later days werewolves adjust biases after a
     * failed attack. Finally the pending announcement is submitted if the role gate allows,
     * otherwise the fallback.
     */
    @Override
    public void talk(int round) {
        Game game = Game.getInstance();
        ActionLog eventLog = game.getEventLog();

        if (fallbackAction == null) {
            fallbackAction = decideAction(round);
        }

        if (game.getDayIndex() <= 1) {
            if (assumedRole == Role.SEER && round == 0) {
                final List<Player> eliminatable = game.getEliminated();

                if (eliminatable.size() > 0) {
                    // The third entry of the pending seer report holds the divined player as
                    // subject and the colour as object.
                    Query result = this.pendingAction.getEntries().get(2);
                    final boolean contains = eliminatable.contains((Player) result.getSubject());
                    final Colour state = (Colour) result.getObject();

                    // A fake seer who called black on a player eliminated in the night drops the
                    // report and falls back to VILLAGER, keeping the claims entry in step.
                    if (contains && state == Colour.BLACK) {
                        this.pendingAction = null;

                        assumedRole = Role.VILLAGER;
                        int index = claims.indexOfKey(self);

                        if (index >= 0) {
                            claims.values.get(index).replaceKey(Role.VILLAGER);
                        }

                    } else if (game.getRoleCount(Role.SEER) <= 1 && eliminatable.size() > 1 && !contains) {
                        this.pendingAction = null;

                        assumedRole = Role.VILLAGER;
                        int index = claims.indexOfKey(self);

                        if (index >= 0) {
                            claims.values.get(index).replaceKey(Role.VILLAGER);
                        }
                    }
                }
            }

            if (role == Role.WEREWOLF) {
                if (round == 0) {
                    // Wolves say nothing in round 0 of days 0 and 1, not even the fallback.
                    return;
                }

                if (round == 1) {
                    if (assumedRole == Role.SEER && game.hasMajoritySeer()) {
                        // Number of seer claims beyond the seer role count: 4 seer logs with 1
                        // seer role gives 2 demotions.
                        int count = game.getSeerLogCount() - 1 - game.getRoleCount(Role.SEER);

                        while (count > 0) {
                            Player best = null;
                            double weight = 1.0;

                            for (Player player : claims.keys) {
                                // Each pass demotes the seer claim with the lowest confidence
                                // below 1.0 to VILLAGER. Once demoted it no longer matches, so the
                                // next pass finds the next one.
                                if (claims.get(player).getKey() == Role.SEER &&
                                        claims.get(player).getValue() < weight) {
                                    weight = claims.get(player).getValue();
                                    best = player;
                                }
                            }

                            if (best != null) {
                                claims.put(best, new Pair<>(Role.VILLAGER, 1.0));

                                if (best == this.self) {
                                    assumedRole = Role.VILLAGER;
                                    this.pendingAction = null;
                                }
                            }

                            count--;
                        }
                    } else if (assumedRole == Role.MEDIUM && game.hasMajorityMedium()) {
                        int count = game.getMediumLogCount() - 1 - game.getRoleCount(Role.MEDIUM);

                        while (count > 0) {
                            Player best = null;
                            double weight = 1.0;

                            for (Player player : claims.keys) {
                                if (claims.get(player).getKey() == Role.MEDIUM &&
                                        claims.get(player).getValue() < weight) {
                                    weight = claims.get(player).getValue();
                                    best = player;
                                }
                            }

                            if (best != null) {
                                claims.put(best, new Pair<>(Role.VILLAGER, 1.0));

                                if (best == this.self) {
                                    this.pendingAction = null;
                                }
                            }

                            count--;
                        }
                    }

                    // Re-syncs assumedRole with the claims map, which covers a medium demotion of
                    // self above.
                    assumedRole = claims.get(self).getKey();
                }
            }
        } else if (round == 0 && role == Role.WEREWOLF) {
            Player missedTarget = game.getAttackTarget(this);
            int foxSize = game.getRoleCount(Role.FOX);

            // A surviving attack target with foxes in play raises suspicion that it is a fox. An
            // excluded player loses its bias.
            if (missedTarget != null && foxSize > 0) {

                int hunterSize = game.getRoleCount(Role.HUNTER);
                int index = biases.indexOfKey(missedTarget);

                if (game.getExcluded().contains(missedTarget)) {
                    this.biases.remove(missedTarget);
                } else if (index < 0) {
                    // A new bias starts at the fox share: 1 fox and 1 hunter gives 0.5.
                    biases.append(missedTarget, (double) foxSize / (double) (foxSize + hunterSize));
                } else {
                    // Repeats move the bias toward 1: 0.5 becomes 0.6, then 0.68.
                    biases.put(missedTarget, biases.valueAt(index) * 0.8 + 0.2);
                }
            }
        }
        // Hunter, freemason and cat may hold back their announcement. Every other role releases it
        // at once.
        boolean react = true;
        if (role == Role.HUNTER) {
            react = shouldActHunter(round);
        } else if (role == Role.FREEMASON) {
            react = shouldActFreemason(round);
        } else if (role == Role.CAT) {
            react = shouldActCat(round);
        }

        if (this.pendingAction != null && react) {
            eventLog.submitFor(this, this.pendingAction);
            this.pendingAction = null;
        } else if (fallbackAction != null) {
            eventLog.submitFor(this, fallbackAction);
            this.fallbackAction = null;
        }
    }

    /**
     * Rebuilds this agent's trust weights. The first call copies the night records with zero
     * weight, and later calls refresh the copies by index, so record order must stay stable. The
     * prior mixes the pairwise trust with random noise scaled by neuroticism. Each estimator's
     * likelihood is its weight times its probability for self, normalized. Each player's weight
     * then gains the sum of likelihood times blend(estimate, prior).
     */
    @Override
    public void updateBeliefs() {
        this.prior.clear();
        this.likelihoods.clear();

        Game game = Game.getInstance();
        TrustMatrix trust = game.getTrustMatrix();

        if (playerStates == null) {
            this.playerStates = new ArrayList<>();

            ListMap<Player, PlayerStatus> records = game.getNightRecords();

            for (PlayerStatus record : records.values) {
                PlayerStatus status = new PlayerStatus(record);
                status.setWeight(0.0);
                playerStates.add(status);

                if (status.getPlayer().equals(this.self)) {
                    prior.append(status.getPlayer(), 1.0);
                } else {
                    double base = trust.getPairwiseTrust(this.self, status.getPlayer());
                    // Example: neuroticism 0.3, base 0.8 and draw 0.5 give 0.15 + 0.56 = 0.71.
                    // Self always starts at 1.0.
                    prior.append(status.getPlayer(),
                            WeightedStats.nextUniform() * config.getNeuroticism() + (1.0 - config.getNeuroticism()) * base);
                }
            }
        } else {
            ListMap<Player, PlayerStatus> records = game.getNightRecords();

            for (int i = 0; i < playerStates.size(); i++) {
                PlayerStatus status = playerStates.get(i);
                status.copyFrom(records.values.get(i));

                if (status.getPlayer().equals(this.self)) {
                    prior.append(self, 1.0);
                } else {
                    double base = trust.getPairwiseTrust(this.self, status.getPlayer());
                    // Later days use only a fifth of the neuroticism as noise, so weights drift
                    // less than on the first call.
                    final double bias = config.getNeuroticism() * 0.2;
                    prior.append(status.getPlayer(), WeightedStats.nextUniform() * bias + (1.0 - bias) * base);
                }
            }
        }

        final List<WolfEstimator> estimators = game.getLogs();

        for (int i = 0; i < estimators.size(); i++) {
            WolfEstimator estimator = estimators.get(i);
            ListMap<Player, Double> estimate = estimator.getProbabilities();

            likelihoods.append(estimate, estimator.getWeight() * estimate.get(self));
        }

        WeightedStats.normalize(likelihoods);
        this.averageTrust = 0.0;
        int aliveOthers = 0;

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            Player player = status.getPlayer();
            double base = prior.get(player);

            for (int j = 0; j < likelihoods.size(); j++) {
                double evidence = likelihoods.keyAt(j).get(player);
                status.addWeight(likelihoods.valueAt(j) * blend(evidence, base, config.getInverseConscientiousness()));
            }

            if (status.hasNoCause() && !this.self.equals(status.getPlayer())) {
                this.averageTrust += status.getWeight();
                aliveOthers++;
            }
        }

        // With no alive other players this is 0.0/0 and gives NaN.
        this.averageTrust /= aliveOthers;
    }

    /**
     * Guards a weighted pick from the guard weights, falling back to a random other player.
     */
    @Override
    public void guard() {
        Game game = Game.getInstance();
        Player target = WeightedStats.pickWeighted(getGuardWeights());

        if (target == null) {
            System.out.println("guard miss");
            target = pickRandomOther();
        }

        game.requestGuard(this, target);
    }

    /**
     * Decides whether the cat releases its announcement this round. self must be in playerStates,
     * because its status is read without a null check.
     */
    public boolean shouldActCat(int round) {
        Game game = Game.getInstance();
        TrustMatrix trust = game.getTrustMatrix();
        PlayerStatus status = null;

        for (PlayerStatus playerStatus : playerStates) {
            if (playerStatus.getPlayer().equals(this.self)) {
                status = playerStatus;
                break;
            }
        }
        final List<Player> eliminatable = game.getEliminated();

        // Holding back applies only with at most one player eliminated at night, no spare count,
        // and at least seven more players alive than cat roles. Otherwise the cat always acts.
        if ((eliminatable == null || eliminatable.size() <= 1) && game.getSpareCount() <= 0
                && game.getAliveCount() >= game.getRoleCount(Role.CAT) + 7) {
            if (!status.isBlackSeen()) {
                if (round < 3) {
                    return false;
                }

                // A cat not seen as black holds back before round 3, and afterwards while its rank
                // exceeds the dead share, e.g. 5 dead of 15 gives 0.33.
                if (trust.getRank(this.self) > ((double) game.getPlayerCount() - (double) game.getAliveCount()) / (double) game.getPlayerCount()) {
                    return false;
                }
            }

            if (round == 0) {
                final double rnd = WeightedStats.nextUniformScaled(5.0);
                final double distrust = config.getInverseAgreeableness();
                int order = rnd < distrust ? -1 : rnd == distrust ? 0 : 1;
            }
        }

        return true;
    }

    /**
     * Decides whether the freemason releases its coming-out. A member already in the group, or one
     * seen black, is ready at once. Others wait until round 3 and until their rank is at most the
     * dead share. The group grows with excluded players and with scored freemasons who died or
     * were executed. A new coming-out is queued only when the group changed, or when every member
     * is gone and self comes out alone.
     */
    public boolean shouldActFreemason(int round) {
        Game game = Game.getInstance();

        boolean react = true;
        boolean ready;
        boolean build = false;

        if (!this.freemasonGroup.contains(this.self)) {
            TrustMatrix trust = game.getTrustMatrix();
            PlayerStatus status = null;

            for (PlayerStatus playerStatus : playerStates) {
                if (playerStatus.getPlayer().equals(this.self)) {
                    status = playerStatus;
                    break;
                }
            }

            if (!status.isBlackSeen()) {
                if (round >= 3) {
                    // Example: 4 dead of 12 players gives 0.33, so a rank above 0.33 keeps
                    // waiting.
                    ready = !(trust.getRank(this.self) > ((double) game.getPlayerCount() - (double) game.getAliveCount()) / (double) game.getPlayerCount());
                } else {
                    ready = false;
                }
            } else {
                ready = true;
            }
        } else {
            ready = true;
        }

        // Freemason claimants join the group so the next coming-out lists them.
        for (Player player : game.getExcluded()) {
            if (!this.freemasonGroup.contains(player)) {
                this.freemasonGroup.add(player);
                build = true;
            }
        }

        final List<Player> eliminatable = game.getEliminated();
        final Player lastExecuted = game.getLastExecuted();

        for (Player player : this.freemasonScores.keys) {
            if ((eliminatable != null && eliminatable.contains(player) || lastExecuted != null && lastExecuted.equals(
                    player)) && !this.freemasonGroup.contains(player)) {
                this.freemasonGroup.add(player);
                build = true;
            }
        }

        ListMap<Player, PlayerStatus> records = game.getNightRecords();
        boolean allGone = true;

        for (Player player : this.freemasonGroup) {
            // Any group member with no cause of death means the group is still alive.
            if (records.get(player).hasNoCause()) {
                allGone = false;
                break;
            }
        }

        // 共有者が全員いなくなったら自分がCOする
        if (allGone) {
            if (!this.freemasonGroup.contains(this.self)) {
                this.freemasonGroup.add(this.self);
            }

            build = true;
        } else {
            // While members remain, release depends on readiness. When all are gone, react stays
            // true.
            react = ready;
        }

        if (react && build) {
            this.pendingAction = GameAction.freemasonComingOut(self, this.freemasonGroup);
        }

        return react;
    }

    /**
     * Decides whether the hunter releases its announcement. Past round 0 it waits. With an even
     * alive count it also waits. With an odd count it acts when a draw beats bias, or when bias is
     * positive and no ELIMINATE happened today.
     */
    public boolean shouldActHunter(int round) {
        final Game game = Game.getInstance();

        // Once self is in the hunter-claim map, or the map already holds as many entries as there
        // are hunter roles, the pending action is always released.
        if (game.getHunterGuards().containsKey(this.self) || game.getHunterGuards().size() >= game.getRoleCount(Role.HUNTER)) {
            return true;
        }

        if (round > 0) {
            return false;
        }

        final int total = game.getAliveCount();
        // bias rises as players fall: 7 alive gives 1 - 4/7 = 0.43, 5 gives 0.71, 3 gives 1, and
        // above 7 it is 0.
        final double bias = total <= 7 ? 1.0 - ((double) total - 3.0) / 7.0 : 0.0;

        if (total % 2 == 0 || !(WeightedStats.nextUniform() < bias) &&
                (!(bias > 0.0) || game.getVoteState().getActionsAt(TalkAction.ELIMINATE, game.getDayIndex()).size() > 0)) {
            return false;
        }

        return true;
    }

    public void deactivate() {
        this.active = false;
    }

    public Player getSelf() {
        return this.self;
    }

    /**
     * Flat weights: 1.0 for each alive player and 0.0 for the dead, self included.
     */
    public ListMap<Player, Double> getAliveWeights() {
        ListMap<Player, Double> list = new ListMap<>();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);

            list.append(status.getPlayer(), status.hasNoCause() ? 1.0 : 0.0);
        }

        return list;
    }

    /**
     * Builds the advice and analysis log entries: the four target maps, then alive and dead
     * players sorted by the given weights. Each player is labelled WEREWOLF if in claims, FOX if
     * in foxes, or with no role otherwise. weights needs an entry for every player in
     * playerStates.
     */
    public List<LogEntry> getAdvice(ListMap<Player, Double> weights) {
        List<LogEntry> list = new ArrayList<>();
        Game game = Game.getInstance();

        list.add(new LogEntry(RoleType.ADVICE_GUARD, GameAction.aliveInfo(getGuardWeights())));
        list.add(new LogEntry(RoleType.ADVICE_DIVINE, GameAction.aliveInfo(getDivineWeights())));
        list.add(new LogEntry(RoleType.ADVICE_ATTACK, GameAction.aliveInfo(getAttackWeights())));
        list.add(new LogEntry(RoleType.ADVICE_VOTE, GameAction.aliveInfo(getVoteWeights())));

        GameAction alive = new GameAction(game.getGmAgent(), ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        GameAction dead = new GameAction(game.getGmAgent(), ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        ListMap<ScoredPlayer, Double> aliveList = new ListMap<>();
        ListMap<ScoredPlayer, Double> deadList = new ListMap<>();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            double vote = weights.get(status.getPlayer()).doubleValue();

            if (status.getCause() == Cause.NONE) {
                aliveList.append(new ScoredPlayer(status, status.getWeight(), vote), vote);
            } else {
                deadList.append(new ScoredPlayer(status, status.getWeight(), vote), vote);
            }
        }

        WeightedStats.sortByValue(aliveList, false);

        if (deadList.size() > 0) {
            WeightedStats.sortByValue(deadList, false);
        }

        for (Iterator<ScoredPlayer> it = aliveList.keys.iterator(); it.hasNext(); ) {
            ScoredPlayer rankedPlayer = it.next();
            PlayerStatus status = rankedPlayer.getStatus();
            Player player = status.getPlayer();

            if (claims.containsKey(player)) {
                alive.addEntry(new Query(new NodeLabel(status, Role.WEREWOLF), TalkAction.IS, rankedPlayer));
            } else if (foxes.contains(player)) {
                alive.addEntry(new Query(new NodeLabel(status, Role.FOX), TalkAction.IS, rankedPlayer));
            } else {
                alive.addEntry(new Query(new NodeLabel(status), TalkAction.IS, rankedPlayer));
            }
        }

        for (Iterator<ScoredPlayer> it = deadList.keys.iterator(); it.hasNext(); ) {
            ScoredPlayer rankedPlayer = it.next();
            PlayerStatus status = rankedPlayer.getStatus();
            Player player = status.getPlayer();

            if (claims.containsKey(player)) {
                dead.addEntry(new Query(new NodeLabel(status, Role.WEREWOLF), TalkAction.IS, rankedPlayer));
            } else if (foxes.contains(player)) {
                dead.addEntry(new Query(new NodeLabel(status, Role.FOX), TalkAction.IS, rankedPlayer));
            } else {
                dead.addEntry(new Query(new NodeLabel(status), TalkAction.IS, rankedPlayer));
            }
        }

        list.add(new LogEntry(RoleType.ANALYZE_DEAD, dead));
        list.add(new LogEntry(RoleType.ANALYZE_ALIVE, alive));

        return list;
    }

    /**
     * Answers a question turn by its kind: 1 checks a verb against a named player, 2 gives an
     * opinion of the object, 3 names a target for a verb. Any other kind gives null.
     */
    public GameAction resolveAction(Turn turn) {
        GameAction action = null;

        switch (turn.getKind()) {
            case 1:
                action = checkAction(turn.getVerb(), turn.getObjectPlayer());
                break;

            case 2:
                action = buildTrustAction(turn.getSubjectPlayer(), turn.getObjectPlayer());
                break;

            case 3:
                action = buildActionForVerb(turn.getSubjectPlayer(), turn.getVerb());
                break;
        }

        return action;
    }

    /**
     * Answers "whom would you ...": a weighted vote pick, or a trust or distrust pick. Other
     * verbs, or a failed vote pick, give null.
     */
    public GameAction buildActionForVerb(Player subject, TalkAction verb) {
        GameAction action = null;

        switch (verb) {
            case VOTE:
                Player target = WeightedStats.pickWeighted(getVoteWeights());

                if (target != null) {
                    return GameAction.voteFor(self, target);
                }

                break;

            case TRUST:
                return makeTrustAction();

            case DISTRUST:
                return makeDistrustAction();

        }

        return action;
    }

    @Override
    public String toString() {
        return "Player:" + self + ":" + role;
    }

    /**
     * Agrees or stays silent. For VOTE it agrees only if a fresh weighted draw happens to land on
     * the subject, so agreement is random in proportion to the subject's vote weight. TRUST and
     * DISTRUST agree when the subject is strictly above or below the average.
     */
    public GameAction checkAction(TalkAction verb, Player subject) {
        switch (verb) {
            case VOTE:
                Player pick = WeightedStats.pickWeighted(getVoteWeights());

                if (subject.equals(pick)) {
                    return GameAction.voteFor(self, subject);
                }

                break;

            case TRUST:
                if (getTrustAbove(averageTrust).get(subject) > 0.0) {
                    return GameAction.trustAction(self, subject);
                }

                break;

            case DISTRUST:
                if (getDistrustBelow(averageTrust).get(subject) > 0.0) {
                    return GameAction.distrust(self, subject);
                }

                break;

        }

        return null;
    }

    /**
     * Trust or distrust of dst, measured against the average. A dst not found keeps weight 0 and
     * gets distrust unless the average is 0 or less.
     */
    public GameAction buildTrustAction(Player src, Player dst) {
        double weight = 0.0;
        for (int i = 0; i < this.playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);

            if (status.getPlayer().equals(dst)) {
                weight = status.getWeight();
                break;
            }
        }

        return weight < this.averageTrust ? GameAction.distrust(src, dst) : GameAction.trustAction(src, dst);
    }

    /**
     * Attack weights for the wolf side. Dead and claimed players get zero. Each other player gets
     * a role-based weight times scale = 1 - bias/2 + (vote frequency - probability)*agreeableness,
     * clamped at zero. Identified and claimed players are then zeroed again. Falls back to
     * freemason weights and then alive weights, each without claimed and excluded players.
     */
    public ListMap<Player, Double> getAttackWeights() {

        Game game = Game.getInstance();
        ListMap<Player, Double> map = new ListMap<>();

        // Must run first so identified is current before it is zeroed below.
        collectKnownPlayers();

        if (this.candidates == null) {
            candidates = game.getAlivePlayers();
        }

        // On a day after day 0 with no elimination, the shrink ratio below restarts at 1.
        if (game.getDayIndex() > 0 &&
                game.getVoteState().getActionsAt(TalkAction.ELIMINATE, game.getDayIndex()).size() <= 0) {
            remainingCount = candidates.size();
        }

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            Player target = status.getPlayer();

            if (status.hasCause() || claims.keys.contains(target)) {
                map.append(target, 0.0);
                candidates.remove(target);

                continue;
            }

            Double strength = biases.get(target);
            double bias = strength == null ? 0.0 : strength.doubleValue() * 0.5;
            double factor = 1.0;
            double scale = 1.0 - bias + (history.voteFrequency(target, game.getAliveCount()) -
                    game.getProbabilityOf(target)) * config.getAgreeableness();
            double weight;

            if (status.getRole() == Role.SEER) {
                if (game.getVoteState().getCursedCount() < game.getRoleCount(Role.FOX)) {
                    // While fewer players are cursed than there are foxes, the seer factor grows
                    // with the day: day 2 with 9 players gives 2/4 = 0.5. Above 1 it stays at 1.
                    // Once enough are cursed, seers count double.
                    final double ratio = (double) game.getDayIndex() / (((double) game.getPlayerCount() - 1.0) / 2.0);

                    if (!(ratio > 1.0)) {
                        factor = ratio;
                    }
                } else {
                    factor = 2.0;
                }

                weight = status.getWeight() * factor;

                candidates.remove(target);
            } else if (status.getRole() == Role.MEDIUM) {
                weight = status.getWeight() * factor;

                candidates.remove(target);
            } else if (status.getRole() == Role.HUNTER) {
                double belief = status.getWeight();
                // 2w squared, so trusted hunters draw sharply more: 0.5 gives 0.5 and 0.9 gives
                // 1.62.
                weight = belief * (2.0 * belief);
            } else if (status.getRole() == Role.FREEMASON) {
                weight = status.getWeight() * 0.9;

                candidates.remove(target);
            } else if (status.getRole() == Role.CAT) {
                weight = 0.0;
            } else {
                double random = WeightedStats.nextUniform() + 0.5;
                double size = candidates.size();
                // Example: base 1.5, draw giving random 1.0, 6 candidates of 8 remaining gives 1.5
                // * (0.5625 + 0.5) = 1.59. A shrinking pool lowers the weight toward 0.75 of the
                // base.
                double rate = this.attackBaseRate * (random * WeightedStats.square(size / remainingCount) + 0.5);

                weight = status.getWeight() * rate;
            }

            double total = weight * scale;

            if (total < 0.0) {
                map.put(target, 0.0);
            } else {
                map.append(target, total);
            }
        }

        for (Player player : identified) {
            map.put(player, 0.0);
        }

        for (Player player : claims.keys) {
            map.put(player, 0.0);
        }

        if (WeightedStats.pruneTo(map, 4, 1)) {
            return map;
        }

        map = getFreemasonWeights();

        for (Player player : identified) {
            map.put(player, 0.0);
        }

        for (Player player : claims.keys) {
            map.put(player, 0.0);
        }

        for (Player player : game.getExcluded()) {
            map.put(player, 0.0);
        }

        // Freemason weights are accepted only if some player still has a positive weight.
        if (WeightedStats.hasPositiveWeight(map)) {
            return map;
        }

        map = getAliveWeights();

        for (Player player : claims.keys) {
            map.put(player, 0.0);
        }

        for (Player player : game.getExcluded()) {
            map.put(player, 0.0);
        }

        return map;
    }

    /**
     * Distrust weights (1 - trust) for alive players not labelled freemason. When none is positive
     * it falls back to all alive players at 1.0.
     */
    public ListMap<Player, Double> getNonFreemasonWeights() {
        ListMap<Player, Double> map = new ListMap<>();
        boolean anyPositive = false;

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);
            double weight;

            if (status.getRole().equals(Role.FREEMASON) || !status.hasNoCause()) {
                map.append(status.getPlayer(), 0.0);
                continue;
            } else {
                weight = 1.0 - status.getWeight();

                if (weight > 0.0) {
                    anyPositive = true;
                }
            }

            map.append(status.getPlayer(), weight);
        }

        return anyPositive ? map : getAliveWeights();
    }

    /**
     * Distrust weights (1 - trust) for alive others strictly below limit, all others 0. A NaN
     * limit zeroes everyone.
     */
    public ListMap<Player, Double> getDistrustBelow(final double limit) {
        ListMap<Player, Double> map = new ListMap<>();

        for (int i = 0; i < playerStates.size(); i++) {
            PlayerStatus status = playerStates.get(i);

            if (status.hasCause() || status.getPlayer().equals(self) || !(status.getWeight() < limit)) {
                map.append(status.getPlayer(), 0.0);
            } else {
                map.append(status.getPlayer(), 1.0 - status.getWeight());
            }
        }

        return map;
    }

    /**
     * Picks a distrusted player, weighted by distrust, or returns null when nobody is below the
     * average.
     */
    public GameAction makeDistrustAction() {
        ListMap<Player, Double> list = getDistrustBelow(this.averageTrust);
        Player target = WeightedStats.pickWeighted(list);

        return target != null ? GameAction.distrust(self, target) : null;
    }

}
