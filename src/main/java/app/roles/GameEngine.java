/*
 * Turns the game's pending action log into per-player deduction state and reads it back out as log
 * entries. Each update() drains pending actions, records deaths and seer, medium, hunter, cat and
 * freemason claims, queues questions and records votes, then recomputes trust ranks and the seer
 * and medium correlation tables. Seer and medium claimants live in ListMaps whose index 0 is a
 * null sentinel placed by reset(), and those positions are the row and column indices of
 * pairWeights and both correlation matrices. Every WolfEstimator pair writes its weight into its
 * cell before the correlations are built, and the finished tables are handed back to every pair at
 * the end of update(). reset() must run against the Game singleton's players before update(),
 * which the constructor does.
 */
package app.roles;

import app.game.log.EventBus;
import app.game.log.LogEntry;
import com.alvotec.dadw.ui.game.RoleType;
import game.action.ActionLog;
import game.action.ActionType;
import game.action.Cause;
import game.action.Colour;
import game.action.GameAction;
import game.action.Query;
import game.action.Role;
import game.action.TalkAction;
import game.action.Turn;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import stats.ListMap;
import werewolf.agent.Player;
import werewolf.agent.PlayerAgent;

public class GameEngine {

    /**
     * Seer claimants in insertion order; reset() puts a null key with a null value at index 0, so
     * real claimants start at index 1 and each position is that seer's row in pairWeights and
     * seerCorrelation.
     */
    private ListMap<Player, SeerLog> seerLogs;
    /**
     * Same layout as seerLogs with the null sentinel at index 0; positions are the column indices
     * of pairWeights and the rows and columns of mediumCorrelation.
     */
    private ListMap<Player, MediumLog> mediumLogs;
    private ListMap<Player, Guard> hunterGuards;
    /**
     * Filled on the first update() with one status per game player; later lookups by player expect
     * that entry to exist.
     */
    private ListMap<Player, PlayerStatus> playerStates;
    private RoundTally roundTally;

    private TrustMatrix trustMatrix;
    /**
     * Each freemason claimant mapped to the players they named, with no name repeated inside one
     * list.
     */
    private ListMap<Player, List<Player>> freemasonClaims;
    private RoleAllocator catState;
    private ActionQueue actionQueue;

    // ── 占い師・霊媒ペアの確率推定 ──
    private List<Query> eliminations;
    /**
     * One estimator per seer-index and medium-index combination, sentinels included: reset() adds
     * (0,0), each new seer adds one pair per existing medium index and each new medium one per
     * existing seer index, so every cell of pairWeights has exactly one pair.
     */
    private List<WolfEstimator> pairs;
    /**
     * Rows are seer indices and columns medium indices; reallocated at the current size whenever a
     * claimant is added and refilled from the pairs on every update().
     */
    private double[][] pairWeights;
    private double[][] seerCorrelation;
    private double[][] mediumCorrelation;

    /**
     * Incremented by handleTarget each time a registered medium claimant dies.
     */
    private int mediumHitCount;
    /**
     * Same count for seer claimants.
     */
    private int seerHitCount;

    // ── 統計スコア ──
    private VoteFrequency scores;

    public GameEngine() {
        reset();
    }

    /**
     * Medium claimants that died since reset(), as tallied in handleTarget.
     */
    public int getDeadMediumCount() {
        return mediumHitCount;
    }

    /**
     * 死亡したプレイヤーに関連する記録を更新する。
     */
    private void handleTarget(Player target) {
        // The branches are exclusive, so a player registered as both seer and medium is counted
        // only as a seer.
        if (seerLogs.containsKey(target)) {
            seerLogs.get(target).updateDay();
            seerHitCount++;
        } else if (mediumLogs.containsKey(target)) {
            mediumLogs.get(target).reset();
            mediumHitCount++;
        } else if (hunterGuards.containsKey(target)) {
            hunterGuards.get(target).tick();
        }
        // Runs for every target, whether or not they claimed a role.
        actionQueue.lockPlayer(target);
    }

    /**
     * Builds fresh empty state; the trust matrix and action queue cover only the players the Game
     * singleton holds at this call.
     */
    public void reset() {

        Game game = Game.getInstance();
        playerStates = new ListMap<>();
        seerLogs = new ListMap<>();
        mediumLogs = new ListMap<>();
        hunterGuards = new ListMap<>();
        roundTally = new RoundTally();

        trustMatrix = new TrustMatrix(game.getPlayers());

        freemasonClaims = new ListMap<>();
        catState = new RoleAllocator();
        pairs = new ArrayList<>();
        // Placeholder pair for the sentinel seer and medium at index 0, matching the null entries
        // put into both logs below.
        pairs.add(new WolfEstimator(null, null, 0, 0));
        eliminations = new ArrayList<>();
        mediumHitCount = 0;
        seerHitCount = 0;
        // Null sentinels at index 0; buildResultList starts its claimant loops at 1 to skip them,
        // and the correlation loops null-check the values they read.
        mediumLogs.put(null, null);
        seerLogs.put(null, null);

        // Sized 1x1 for the sentinel-only state; SEERDIVINE and MEDIUMSENSE grow them as claimants
        // appear.
        pairWeights = new double[1][1];
        seerCorrelation = new double[1][1];
        mediumCorrelation = new double[1][1];

        scores = new VoteFrequency();

        actionQueue = new ActionQueue(game.getPlayers());
    }

    public RoleAllocator getCatState() {
        return catState;
    }

    public List<Player> getFreemasonMembers() {
        // Returns the claimants' key list held by the map itself, not a copy and not only
        // confirmed members.
        return freemasonClaims.keys;
    }

    public RoundTally getVoteState() {
        return roundTally;
    }

    /**
     * Entries come out in a fixed order: all executions, all eliminations, the cat claim if any,
     * the freemason claim if any, one entry per hunter, each medium then each seer claimant in
     * claim order, then the summary, the cast and, when a human view exists, the human's info.
     */
    public List<LogEntry> buildResultList() {
        List<LogEntry> resultList = new ArrayList<>();
        {
            // 全処刑履歴
            GameAction execAction = GameAction.multi(TalkAction.EXECUTE, roundTally.getActionLists(TalkAction.EXECUTE));
            LogEntry result = new LogEntry(RoleType.GMINFO, execAction);
            resultList.add(result);
            // 全襲撃履歴
            GameAction voteAction = GameAction.multi(TalkAction.ELIMINATE, roundTally.getActionLists(TalkAction.ELIMINATE));
            result = new LogEntry(RoleType.GMINFO, voteAction);
            resultList.add(result);
            if (catState.getPlayerCount() > 0) {
                // 猫又が出た場合
                GameAction coCat = GameAction.cocat(catState.getPlayers());
                result = new LogEntry(RoleType.COCAT, coCat);
                resultList.add(result);
            }
            if (freemasonClaims.size() > 0) {
                // 共有が出た場合
                List<Player> coFreemason = new ArrayList<>();
                for (int i = 0; i < playerStates.size(); i++) {
                    // The freemason entry names the first claimant plus every player whose status
                    // role is FREEMASON, which update() sets when a claim is confirmed.
                    if (playerStates.valueAt(i).getRole() == Role.FREEMASON) {
                        coFreemason.add(playerStates.keyAt(i));
                    }
                }
                GameAction freeAction = GameAction.freemasonComingOut(freemasonClaims.keyAt(0), coFreemason);
                result = new LogEntry(RoleType.COFREEMASON, freeAction);
                resultList.add(result);
            }
            for (int i = 0; i < hunterGuards.size(); i++) {
                GameAction guardAction = GameAction.hunterGuardAll(hunterGuards.keyAt(i), hunterGuards.valueAt(i).getMembers());
                result = new LogEntry(RoleType.HUNTERGUARD, guardAction);
                resultList.add(result);
            }
            // Starts at 1 to skip the null sentinel put by reset().
            for (int i = 1; i < mediumLogs.size(); i++) {
                Player player = mediumLogs.keyAt(i);
                MediumLog m = mediumLogs.valueAt(i);
                GameAction mediumAction = GameAction.mediumComingOut(player);
                // Each result is chained onto the action returned by the previous call, so one
                // entry carries all of this medium's results.
                for (int j = 0; j < m.getCount(); j++) {
                    mediumAction = GameAction.senseOrCreate(player, m.getPlayerAt(j), m.getStateAt(j), mediumAction);
                }
                result = new LogEntry(RoleType.MEDIUMSENSE, mediumAction);
                resultList.add(result);
            }
            for (int i = 1; i < seerLogs.size(); i++) {
                Player player = seerLogs.keyAt(i);
                SeerLog log = seerLogs.valueAt(i);
                GameAction seerAction = GameAction.seerComingOut(player);
                // Same chaining as the medium loop, over this seer's results.
                for (int j = 0; j < log.getResultCount(); j++) {
                    seerAction = GameAction.divineOrAdd(player, log.getPlayerAt(j), log.getResult(j), seerAction);
                }
                result = new LogEntry(RoleType.SEERDIVINE, seerAction);
                resultList.add(result);
            }
            GameAction summaryAction = GameAction.gameSummary();
            result = new LogEntry(RoleType.NUMBER, summaryAction);
            resultList.add(result);
            GameAction playerInfoAction = GameAction.villageInfo();
            result = new LogEntry(RoleType.CAST, playerInfoAction);
            resultList.add(result);
            PlayerAgent human = Game.getInstance().getHumanView();
            if (human != null) {
                GameAction human_action = GameAction.fromPlayerInfo(human);
                result = new LogEntry(RoleType.HUMAN, human_action);
                resultList.add(result);
            }
        }
        return resultList;
    }

    public ListMap<Player, Guard> getHunterGuards() {
        return hunterGuards;
    }

    public List<WolfEstimator> getPairs() {
        return pairs;
    }

    public ListMap<Player, MediumLog> getMediumMap() {
        return mediumLogs;
    }

    public ListMap<Player, PlayerStatus> getPlayerStates() {
        return playerStates;
    }

    /**
     * Same turns as getLinks minus those whose kind is 1; a new list is built, so the queue itself
     * is unchanged.
     */
    public List<Turn> getActiveLinks(Player player) {
        List<Turn> activeActions = new ArrayList<>();
        for (Turn action : actionQueue.getActions(player)) {
            if (action.getKind() != 1) {
                activeActions.add(action);
            }
        }
        return activeActions;
    }

    public List<Turn> getLinks(Player player) {
        return actionQueue.getActions(player);
    }

    public ListMap<Player, SeerLog> getSeerMap() {
        return seerLogs;
    }

    public TrustMatrix getTrustMatrix() {
        return trustMatrix;
    }

    public double getScore(Player player, int vote) {
        return scores.voteFrequency(player, vote);
    }

    public Turn getLink(Player player) {
        return actionQueue.pickAction(player);
    }

    /**
     * 結果（投票・処刑履歴など）をEventBusに公開する。
     */
    public void publishResults() {
        EventBus.getInstance().postResults(buildResultList());
    }

    public void publishTalkInfo() {
        List<LogEntry> talkInfo = new ArrayList<>();
        Game game = Game.getInstance();
        ListMap<Player, List<Integer>> talkLog = game.getEventLog().getHistory();
        // Walks the history from its last key back to the first, so entries appear in reverse key
        // order.
        for (int j = talkLog.size() - 1; j >= 0; j--) {
            Player player = talkLog.keyAt(j);
            GameAction talk = new GameAction(player, ActionType.GAMEINFO, game.getDayIndex(), 1.0);
            talk.addEntry(new Query(player, TalkAction.IS, talkLog.valueAt(j)));
            LogEntry entry = new LogEntry(RoleType.TALKINFO, talk);
            talkInfo.add(entry);
        }
        // 人間プレイヤー宛の質問情報も公開
        if (game.getHumanView() != null) {
            Player human = game.getHumanView().getSelfTarget();
            // One QUESTION entry per turn queued for the human player's own target, attributed to
            // the turn's player.
            for (Turn action : actionQueue.getActions(human)) {
                GameAction talk = new GameAction(action.getPlayer(), ActionType.QUESTION, game.getDayIndex(), 1.0);
                talk.addEntry(action.getQuery());
                LogEntry entry = new LogEntry(RoleType.QUESTIONINFO, talk);
                talkInfo.add(entry);
            }
        }
        EventBus.getInstance().postTalkInfo(talkInfo);
    }

    public void removeLinks(Player player, Query action) {
        actionQueue.removeMatching(player, action);
    }

    public void settleCatState() {
        catState.settle();
    }

    public int getMediumLogCount() {
        return mediumLogs.size();
    }

    public int getSeerLogCount() {
        return seerLogs.size();
    }

    public void clearLinks() {
        actionQueue.clearAll();
    }

    /**
     * 保留中のアクションをすべて処理し、各推定値を更新する。
     */
    public void update() {
        Game game = Game.getInstance();
        ActionLog log = game.getEventLog();
        // 初期化処理を最初の1回だけ行う
        if (playerStates.size() <= 0) {
            // playerStates is empty only before the first update() after reset(), so this block
            // runs once per game; the bitten player from setup starts with cause BITTEN.
            for (Player player : game.getPlayers()) {
                playerStates.put(player, new PlayerStatus(player));
            }
            Player bitten = game.getBittenPlayer();
            if (bitten != null) {
                playerStates.get(bitten).setCause(Cause.BITTEN);
            }
        }
        // アクションログから今回処理すべき行動を取得し、信頼フィードバック行動を分離する。
        // 死亡・占い/霊媒・処刑・狐襲撃・猫呪いの状態はすべてここで逐次更新する。
        List<GameAction> partialList = log.drainPending();
        List<GameAction> trustFeedback = new ArrayList<>(); // 遅延処理する信頼フィードバック行動
        // Set only by a GM elimination or execution in this batch; trust ranks are recomputed
        // after the loop only then.
        boolean executed = false;
        // Actions are handled in log order, so a claim and a death in the same batch apply in the
        // order they were logged.
        for (GameAction action : partialList) {
            switch (action.getType()) {
                case GMINFO: {
                    // The tally takes the whole action before its entries are inspected one by
                    // one.
                    roundTally.applyActions(action);
                    // Within one GMINFO action, the last eliminated or executed target is kept as
                    // lastKilled and the last cursed target as lastCursed.
                    Player lastCursed = null;
                    Player lastKilled = null;
                    boolean foxTaken = false;
                    for (int j = 0; j < action.entryCount(); j++) {
                        Query query = action.getEntries().get(j);
                        // A GM elimination gives the victim positive trust feedback and an
                        // execution gives negative feedback; both set executed and both update
                        // claimant records through handleTarget.
                        if (query.matches(game.getGmAgent(), TalkAction.ELIMINATE, null)) {
                            Player subj = (Player) query.getObject();
                            lastKilled = subj;
                            eliminations.add(query);
                            playerStates.get(subj).setCause(Cause.BITTEN);
                            trustMatrix.addPositiveFeedback(subj);
                            log.recordHistory(subj, TalkAction.ELIMINATE);
                            handleTarget(subj);
                            executed = true;
                        } else if (query.matches(game.getGmAgent(), TalkAction.EXECUTE, null)) {
                            Player subj = (Player) query.getObject();
                            lastKilled = subj;
                            playerStates.get(subj).setCause(Cause.VOTED);
                            trustMatrix.addNegativeFeedback(subj);
                            log.recordHistory(subj, TalkAction.EXECUTE);
                            handleTarget(subj);
                            executed = true;
                        } else if (query.matches(Role.FOX, TalkAction.TAKE, null)) {
                            // Fox takes and cat curses also go through handleTarget but never set
                            // executed, so on their own they do not trigger rankScores.
                            Player subj = (Player) query.getObject();
                            playerStates.get(subj).setCause(Cause.TAKEN);
                            log.recordHistory(subj, TalkAction.TAKE);
                            handleTarget(subj);
                            foxTaken = true;
                        } else if (query.matches(Role.CAT, TalkAction.CURSE, null)) {
                            Player subj = (Player) query.getObject();
                            lastCursed = subj;
                            playerStates.get(subj).setCause(Cause.CURSED);
                            log.recordHistory(subj, TalkAction.CURSE);
                            handleTarget(subj);
                        }
                    }
                    // Example: a batch with a fox take, a curse on C and an elimination of D marks
                    // C shielded and D guarded; with no fox take, a curse instead marks the last
                    // killed player shielded and leaves C with only its CURSED cause.
                    if (foxTaken) {
                        if (lastCursed != null) {
                            playerStates.get(lastCursed).setShielded();
                        }
                        playerStates.get(lastKilled).setGuarded();
                    } else {
                        if (lastCursed != null) {
                            playerStates.get(lastKilled).setShielded();
                        }
                    }
                }
                break;
                case SEERDIVINE: {
                    // 占い結果から推測を行う
                    if (!seerLogs.containsKey(action.getPlayer())) {
                        // A player's first divination registers them as a seer: their index is the
                        // size before insertion, the tables are resized, and one pair is made
                        // against every medium index including sentinel 0.
                        SeerLog seer = new SeerLog(action.getPlayer());
                        int i = seerLogs.size();
                        seerLogs.put(action.getPlayer(), seer);
                        // The new arrays start at zero; both are refilled later in this update().
                        pairWeights = new double[getSeerLogCount()][getMediumLogCount()];
                        seerCorrelation = new double[getSeerLogCount()][getSeerLogCount()];
                        for (int j = 0; j < mediumLogs.size(); j++) {
                            MediumLog mediumLog = mediumLogs.valueAt(j);
                            WolfEstimator pair = new WolfEstimator(seer, mediumLog, i, j);
                            pairs.add(pair);
                        }
                        playerStates.get(action.getPlayer()).assignRole(Role.SEER, game.getDayIndex());
                        // Every status, the new seer's own included, is marked unresolved toward
                        // this claimant.
                        for (int j = 0; j < playerStates.size(); j++) {
                            playerStates.valueAt(j).markUnresolved(action.getPlayer());
                        }
                        game.computeSpare();
                    }
                    for (int j = 2; j < action.getEntries().size(); j += 2) {
                        // Results sit at even entry indices from 2 on; each gives the divined
                        // subject and its colour, stored in the seer's log and as a verdict on the
                        // subject's status.
                        Query query = action.getEntries().get(j);
                        seerLogs.get(action.getPlayer()).addResult(action.getTurn(), (Player) query.getSubject(),
                            (Colour) query.getObject());
                        playerStates.get((Player) query.getSubject()).putVerdict(action.getPlayer(),
                            (Colour) query.getObject());
                    }
                }
                break;
                case MEDIUMSENSE: {
                    // 霊媒結果から推測を行う
                    if (!mediumLogs.containsKey(action.getPlayer())) {
                        // Mirrors seer registration: the new medium's column gets one pair per
                        // seer index, sentinel included, mediumCorrelation is resized, and every
                        // status is marked pending toward this claimant.
                        MediumLog medium = new MediumLog(action.getPlayer());
                        int i = mediumLogs.size();
                        mediumLogs.put(action.getPlayer(), medium);
                        playerStates.get(action.getPlayer()).assignRole(Role.MEDIUM, game.getDayIndex());
                        pairWeights = new double[getSeerLogCount()][getMediumLogCount()];
                        mediumCorrelation = new double[getMediumLogCount()][getMediumLogCount()];
                        for (int j = 0; j < seerLogs.size(); j++) {
                            SeerLog seerLog = seerLogs.valueAt(j);
                            WolfEstimator pair = new WolfEstimator(seerLog, medium, j, i);
                            pairs.add(pair);
                        }
                        for (int j = 0; j < playerStates.size(); j++) {
                            playerStates.valueAt(j).markPending(action.getPlayer());
                        }
                        game.computeSpare();
                    }
                    // 霊媒結果の各エントリを処理する。
                    for (int j = 2; j < action.getEntries().size(); j += 2) {
                        // Same even-index layout as divinations; each result also becomes a
                        // declaration on the subject's status.
                        Query query = action.getEntries().get(j);
                        mediumLogs.get(action.getPlayer()).addEntry(action.getTurn(), (Player) query.getSubject(),
                            (Colour) query.getObject());
                        playerStates.get((Player) query.getSubject()).putDeclaration(action.getPlayer(),
                            (Colour) query.getObject());
                    }
                }
                break;
                case HUNTERGUARD:
                    // The first guard action registers the hunter with the current day; entries
                    // from index 1 on each go to Guard.protect with the action's turn, which drops
                    // entries beyond that turn.
                    if (!hunterGuards.containsKey(action.getPlayer())) {
                        int day = game.getDayIndex();
                        hunterGuards.put(action.getPlayer(), new Guard(action.getPlayer(), day));
                        playerStates.get(action.getPlayer()).assignRole(Role.HUNTER, day);
                    }
                    for (int j = 1; j < action.getEntries().size(); j++) {
                        Query query = action.getEntries().get(j);
                        hunterGuards.get(action.getPlayer()).protect(action.getTurn(), (Player) query.getObject());
                    }
                    break;
                case COCAT: {
                    // Every COCAT action assigns CAT and adds a catState entry, with no check for
                    // an earlier claim by the same player.
                    Player catPlayer = action.getPlayer();
                    int day = game.getDayIndex();
                    playerStates.get(catPlayer).assignRole(Role.CAT, day);
                    catState.addEntry(catPlayer, day);
                }
                break;
                case COFREEMASON: {
                    if (!freemasonClaims.containsKey(action.getPlayer())) {
                        freemasonClaims.put(action.getPlayer(), new ArrayList<>());
                    }
                    List<Player> members = freemasonClaims.get(action.getPlayer());
                    for (Query query : action.getEntries()) {
                        // Any IS-FREEMASON query in the action counts, whatever its subject.
                        if (query.matches(null, TalkAction.IS, Role.FREEMASON)) {
                            Player player = (Player) query.getSubject();
                            if (!members.contains(player)) {
                                members.add(player);
                            }
                        }
                    }
                    // 名乗り合った結果、相互に共有と名乗っているものは確実な共有とする
                    for (int j = 0; j < freemasonClaims.size(); j++) {
                        // The whole confirmation pass reruns over every claimant on each
                        // COFREEMASON action, so earlier claimants can become confirmed by a later
                        // reply.
                        Player subject = freemasonClaims.keyAt(j);
                        List<Player> list = freemasonClaims.valueAt(j);
                        if (list.size() <= 0) {
                            continue;
                        }
                        // Example: A lists B and B lists A, so A is confirmed, and B too on B's
                        // own pass; if B lists only C, A stays unconfirmed. A named member with no
                        // list of their own, never having claimed, does not block confirmation.
                        boolean confirmed = true;
                        for (Player player : list) {
                            // A named member whose status already has a cause is given FREEMASON
                            // at this action's turn and skipped for the mutual check.
                            if (!playerStates.get(player).hasNoCause()) {
                                PlayerStatus status = playerStates.get(player);
                                if (status.getRole() != Role.FREEMASON) {
                                    status.assignRole(Role.FREEMASON, action.getTurn());
                                }
                                continue;
                            }
                            List<Player> theirMembers = freemasonClaims.get(player);
                            if (theirMembers != null && !theirMembers.contains(subject)) {
                                confirmed = false;
                            }
                        }
                        if (confirmed) {
                            playerStates.get(subject).assignRole(Role.FREEMASON, game.getDayIndex());
                        }
                    }
                }
                break;
                case QUESTION:
                    // Only entry 1 of the question action is queued, keyed by the asking player.
                    actionQueue.enqueue(action.getPlayer(), action.getEntries().get(1));
                    break;
                case TRUST:
                    // Deferred so recordVotes receives the whole batch at once after every other
                    // action is applied.
                    trustFeedback.add(action);
                    break;
                case VOTE:
                    scores.record(action);
                    break;
                default:
                    break;
            }
        }
        if (executed) {
            trustMatrix.rankScores();
        }
        // 同日に複数の襲撃があった場合は全員の死因を書き換える
        if (eliminations.size() > 1) {
            // The overwrite cause depends only on whether the role setup includes a cat, not on
            // whether a curse happened in this batch.
            Cause cause = game.getRoleCount(Role.CAT) > 0 ? Cause.COUNTER : Cause.MELTED;
            for (Query query : eliminations) {
                Player subject = (Player) query.getObject();
                playerStates.get(subject).setCause(cause);
            }
        }
        // Cleared every call, so eliminations from separate update() calls are never combined.
        eliminations.clear();
        // ── 信頼評価 ──
        trustMatrix.recordVotes(trustFeedback);
        // Runs on every update, even with no trust actions: votes recorded above first, then ranks
        // computed, then direct trust updated.
        trustMatrix.computeRanks();
        trustMatrix.updateDirectTrust();
        // ── 占い・霊媒の相関 ──
        List<Player> estimatedSeerPlayers = seerLogs.keys;
        // Both key lists include the null sentinel at index 0, so the matrices below also have a
        // sentinel row and column.
        List<Player> estimatedMediumPlayers = mediumLogs.keys;
        // Since every pairWeights cell has exactly one pair, the whole table is refreshed here
        // before the correlation loops read it.
        for (WolfEstimator pair : pairs) {
            pair.updateProbabilities();
            pairWeights[pair.getOwnIndex()][pair.getPairIndex()] = pair.getWeight();
        }
        // The vote state comes from the Game singleton, not from this engine's roundTally field.
        RoundTally voteState = game.getVoteState();
        BitSet conflictDiff = new BitSet();
        // 占い師同士の相関を計算する
        for (int i = estimatedSeerPlayers.size() - 1; i >= 0; i--) {
            SeerLog first = seerLogs.valueAt(i);
            double rowsum = 0.0;
            for (int j = estimatedSeerPlayers.size() - 1; j >= 0; j--) {
                SeerLog second = seerLogs.valueAt(j);
                // conflictDiff becomes the union of both seers' conflict bits XOR the vote state's
                // conflict set, so it is empty exactly when that union equals the shared set.
                conflictDiff.clear();
                if (first != null) {
                    conflictDiff.or(first.getConflicts());
                }
                if (second != null) {
                    conflictDiff.or(second.getConflicts());
                }
                conflictDiff.xor(voteState.getConflictSet());
                // -1 means undecided; any w still negative after the branches, a negative conflict
                // ratio included, falls through to the medium-weight inner product below.
                double w = -1;
                if (i == j) {
                    // 対角成分は1
                    w = 1;
                } else if (!conflictDiff.isEmpty()) {
                    int conflictCount = voteState.getConflictSet().cardinality();
                    int catCount = game.getRoleCount(Role.CAT);
                    int foxCount = game.getRoleCount(Role.FOX);
                    // Without a cat at least three conflicts are required, and in every case three
                    // or more seers in the setup; otherwise a conflict mismatch gives w = 0.
                    if ((catCount > 0 || conflictCount >= 3) && game.getRoleCount(Role.SEER) >= 3) {
                        // 不整合の数に応じて相関を下げる
                        int diffCount = conflictDiff.cardinality();
                        // The denominator applies only to the fox term. With 4 conflicts, 1
                        // cat, 1 fox and 2 bits set, the base is 4 + 0.5 = 4.5, so w = (4.5 - 2) /
                        // 4.5 ≈ 0.56.
                        w = (double) conflictCount + foxCount * 1.0 / (catCount + foxCount) - diffCount;
                        w /= (double) conflictCount + foxCount * 1.0 / (catCount + foxCount);
                    } else {
                        w = 0;
                    }
                } else {
                    // 互いへの占い結果で相関を決める
                    Player targetA = estimatedSeerPlayers.get(i);
                    // With no conflict mismatch, mutual divinations decide: black gives 0, and
                    // white gives 1 if any LUNATIC, FANATIC or IMMORALIST is in the setup, else 0;
                    // B's result on A is applied after A's, so it wins when both exist.
                    Player targetB = estimatedSeerPlayers.get(j);
                    int lunaticSum = game.getRoleCount(Role.LUNATIC) + game.getRoleCount(Role.FANATIC)
                        + game.getRoleCount(Role.IMMORALIST);
                    SeerLog logA = seerLogs.get(targetA);
                    // For the sentinel the log is null, leaving w at -1.
                    if (logA != null) {
                        Colour resultA = logA.getResultFor(targetB);
                        if (resultA == Colour.BLACK) {
                            w = 0;
                        } else if (resultA == Colour.WHITE) {
                            // 狂人系がいれば白判定同士でも相関ありとする
                            if (lunaticSum > 0) {
                                w = 1;
                            } else {
                                w = 0;
                            }
                        }
                    }
                    SeerLog logB = seerLogs.get(targetB);
                    if (logB != null) {
                        Colour resultB = logB.getResultFor(targetA);
                        if (resultB == Colour.BLACK) {
                            w = 0;
                        } else if (resultB == Colour.WHITE) {
                            w = (lunaticSum > 0) ? 1 : 0;
                        }
                    }
                }
                if (w < 0) {
                    // 確定できない場合は霊媒師との重みの内積を使う
                    w = 0;
                    // Example: weight rows [0.2, 0.5] and [0.4, 1.0] give 0.2*0.4 + 0.5*1.0 =
                    // 0.58.
                    for (int k = estimatedMediumPlayers.size() - 1; k >= 0; k--) {
                        w += pairWeights[i][k] * pairWeights[j][k];
                    }
                }
                seerCorrelation[i][j] = w;
                // The diagonal is left out of rowsum, so only off-diagonal weights are normalized.
                if (i != j) {
                    rowsum += w;
                }
            }
            // 行の非対角成分の和が占い師数-1になるよう正規化する
            for (int j = estimatedSeerPlayers.size() - 1; j >= 0; j--) {
                if (i == j) {
                    seerCorrelation[i][j] = 1.0;
                } else if (rowsum == 0.0) {
                    seerCorrelation[i][j] = 0.0;
                } else {
                    // Example: off-diagonals 0.5 and 1.5 give rowsum 2.0; with 2 seers in the
                    // setup the factor is 0.5, leaving 0.25 and 0.75. The scale uses the setup's
                    // seer count, not the number of claimants.
                    seerCorrelation[i][j] *= (game.getRoleCount(Role.SEER) - 1.0) / rowsum;
                }
            }
        }
        // 霊媒師同士の相関を計算する
        for (int j = estimatedMediumPlayers.size() - 1; j >= 0; j--) {
            double rowsum = 0.0;
            for (int k = estimatedMediumPlayers.size() - 1; k >= 0; k--) {
                double w = 0;
                // Inner product of medium columns j and k over every seer row, sentinel included;
                // the diagonal value is replaced by 1.0 below.
                for (int i = 0; i < estimatedSeerPlayers.size(); i++) {
                    w += pairWeights[i][j] * pairWeights[i][k];
                }
                mediumCorrelation[j][k] = w;
                if (j != k) {
                    rowsum += w;
                }
            }
            for (int k = estimatedMediumPlayers.size() - 1; k >= 0; k--) {
                if (j == k) {
                    mediumCorrelation[j][k] = 1.0;
                } else if (rowsum == 0.0) {
                    mediumCorrelation[j][k] = 0.0;
                } else {
                    // Scaled so each row's off-diagonals sum to the setup's medium count minus
                    // one, as for seers.
                    mediumCorrelation[j][k] *= (game.getRoleCount(Role.MEDIUM) - 1.0) / rowsum;
                }
            }
        }
        // 占い・霊媒の相関から確率推定を更新する
        for (WolfEstimator pair : pairs) {
            // Both tables are finished here, so every pair receives the same correlations from
            // this update.
            pair.applyTables(seerCorrelation, mediumCorrelation);
        }
    }
}
