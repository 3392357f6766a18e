/*
 * Represents one statement or GM message as a speaker, an ActionType, a turn, a confidence value
 * and an ordered list of Query entries. Each entry is a subject–verb–object triple with an
 * optional question marker. Static factories build each kind from the current day index and append
 * entries in a fixed order, while divineOrAdd, senseOrCreate and guardOrAdd extend an existing
 * action instead. The day field stays -1 until it is set, either by ActionLog.accept on submission
 * or by parse from text. serialize and parse share one comma-separated layout.
 */
package game.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.roles.Game;
import werewolf.agent.Player;
import werewolf.agent.PlayerAgent;
import stats.ListMap;
import stats.StringBuilderPool;
import app.roles.CountedNode;

/**
 * ゲーム中のプレイヤーの行動や発言を表現するクラス
 */
public class GameAction {

    /**
     * Read once when the class initialises; every factory takes the day index and the GM agent
     * from this instance.
     */
    private static final Game game = Game.getInstance();

    /**
     * Stays -1 after the main constructor until setDay is called; ActionLog overwrites it with the
     * day index at acceptance.
     */
    private int day;
    private final Player player;
    private final List<Query> entries;
    private final ActionType type;
    /**
     * Confidence of the statement. Most factories pass 1.0; only attack, freemasonLieCo,
     * freemasonLieHidden, freemasonNum, pretendRole, pretendNum and parse take it from the caller.
     */
    private double chance;
    /**
     * Set to the day index when the action is built, and refreshed by divineOrAdd, senseOrCreate
     * and guardOrAdd when they extend an action.
     */
    private int turn;

    /**
     * コピーコンストラクタ（エントリのリストは新しいリストに複製する）
     *
     * @param other 元のアクション
     */
    public GameAction(GameAction other) {
        // The list is new, but it holds the same Query references as other, so a change to one
        // Query shows in both actions.
        this.entries = new ArrayList<>(other.entries);
        this.player = other.player;
        this.type = other.type;
        this.turn = other.turn;
        this.chance = other.chance;
        this.day = other.day;
    }

    /**
     * コンストラクタ
     *
     * @param player 発言者
     * @param type 種類
     * @param turn ターン
     * @param chance 信頼度
     */
    public GameAction(Player player, ActionType type, int turn, double chance) {
        this.entries = new ArrayList<>();
        this.player = player;
        this.type = type;
        this.turn = turn;
        this.chance = chance;
        this.day = -1;
    }

    /**
     * 主語 動詞 誰 の質問
     *
     * @param player 発言者
     * @param answer 主語
     * @param verb 動詞
     * @return 質問
     */
    public static GameAction askWho(Player player, Object answer, TalkAction verb) {
        // Example: askWho(p, bob, v) yields [I ASK bob] and [QUESTION bob v WHO].
        return question(player, answer, verb, Target.WHO);
    }

    /**
     * 誰 動詞 目的語 の質問
     *
     * @param player 発言者
     * @param verb 動詞
     * @param object 目的語
     * @return 質問
     */
    public static GameAction askAny(Player player, TalkAction verb, Object object) {
        // Yields [I ASK ANYONE] and [QUESTION WHO v object], because question addresses ANYONE
        // when the subject is WHO.
        return question(player, Target.WHO, verb, object);
    }

    /**
     * 主語 DO 目的語 の質問
     *
     * @param player 発言者
     * @param subject 主語
     * @param object 目的語
     * @return 質問
     */
    public static GameAction askAbout(Player player, Object subject, Object object) {

        // The verb is always DO.
        return question(player, subject, TalkAction.DO, object);
    }

    /**
     * 占い師カミングアウト
     *
     * @param player 発言者
     * @return 発言者 カミングアウト 占い師
     */
    public static GameAction seerComingOut(Player player) {

        // A single COMINGOUT SEER entry, unlike seerDivine, which also adds a divine-result pair.
        GameAction act = new GameAction(player, ActionType.SEERDIVINE, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.SEER));
        return act;
    }

    /**
     * Three entries in this order: CO as MEDIUM, SENSE target, target IS colour.
     */
    private static GameAction createMediumSense(Player player, Player target, Colour colour) {
        GameAction act = new GameAction(player, ActionType.MEDIUMSENSE, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.MEDIUM));
        act.addEntry(new Query(Target.I, TalkAction.SENSE, target));
        act.addEntry(new Query(target, TalkAction.IS, colour));
        return act;
    }

    /**
     * With no current action, builds a fresh three-entry medium action. Otherwise it appends only
     * the SENSE and IS pair to cur, refreshes its turn and returns the same object, so repeated
     * calls gather several results under one CO.
     */
    public static GameAction senseOrCreate(Player player, Player target, Colour colour, GameAction cur) {
        if (cur == null) {
            return createMediumSense(player, target, colour);
        } else {
            cur.turn = game.getDayIndex();
            cur.addEntry(new Query(Target.I, TalkAction.SENSE, target));
            cur.addEntry(new Query(target, TalkAction.IS, colour));
        }
        return cur;
    }

    /**
     * パス
     *
     * @param player 発言者
     * @return パス
     */
    public static GameAction skipAction(Player player) {
        GameAction act = new GameAction(player, ActionType.SKIP, game.getDayIndex(), 1.0);
        // Subject and object are null; only the verb carries meaning.
        act.addEntry(new Query(null, TalkAction.SKIP, null));
        return act;
    }

    /**
     * 投票宣言
     *
     * @param player 発言者
     * @param target 投票先
     * @return 発言者 投票 投票先
     */
    public static GameAction voteFor(Player player, Player target) {
        GameAction act = new GameAction(player, ActionType.VOTE, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.VOTE, target));
        return act;
    }

    public static GameAction trustAction(Player player, Player target) {
        GameAction act = new GameAction(player, ActionType.TRUST, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.TRUST, target));
        return act;
    }

    /**
     * GMから人狼への自動襲撃
     *
     * @param target 襲撃対象
     */
    public static GameAction attackAction(Player target) {
        // Sent as the GM with the GWOLF camp as subject, not from a wolf player.
        GameAction act = new GameAction(game.getGmAgent(), ActionType.ATTACK, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Camp.GWOLF, TalkAction.ATTACK, target));
        return act;
    }

    /**
     * 猫のリスト
     *
     * @param players 猫のリスト
     */
    public static GameAction cocat(List<Player> players) {
        // GM message with one IS CAT entry per listed player, in list order; an empty list gives
        // an action with no entries. catComingOut builds a player statement with the same type.
        GameAction act = new GameAction(game.getGmAgent(), ActionType.COCAT, game.getDayIndex(), 1.0);
        for (Player player : players) {
            act.addEntry(new Query(player, TalkAction.IS, Role.CAT));
        }
        return act;
    }

    /**
     * 占い結果を提供するGMメッセージ
     *
     * @param target 占い対象
     * @param colour 結果
     */
    public static GameAction gmInfoIs(Player target, Colour colour) {
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GMINFO, game.getDayIndex(), 1.0);
        act.addEntry(new Query(target, TalkAction.IS, colour));
        return act;
    }

    /**
     * 処刑、呪い死、襲撃の情報を提供するGMメッセージ
     *
     * @param causes 対象リスト
     * @param verb 処刑か消滅か
     */
    public static GameAction eliminateOrExecute(ListMap<Player, Cause> causes, TalkAction verb) {
        // For ELIMINATE, each entry is GM ELIMINATE player and the causes are not read. Otherwise
        // each cause picks the subject and verb: TAKEN gives FOX TAKE, CURSED gives CAT CURSE, and
        // any other cause gives GM EXECUTE.
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GMINFO, game.getDayIndex(), 1.0);
        for (int i = 0; i < causes.size(); ++i) {
            Query entry;
            Player player = causes.keyAt(i);
            if (verb == TalkAction.ELIMINATE) {
                entry = new Query(game.getGmAgent(), TalkAction.ELIMINATE, player);
            } else {
                Cause cause = causes.valueAt(i);
                switch (cause) {
                    case TAKEN:
                        entry = new Query(Role.FOX, TalkAction.TAKE, player);
                        break;
                    case CURSED:
                        entry = new Query(Role.CAT, TalkAction.CURSE, player);
                        break;
                    default:
                        entry = new Query(game.getGmAgent(), TalkAction.EXECUTE, player);
                        break;
                }
            }
            act.addEntry(entry);
        }
        // Shuffles the live entry list in place, so entry order does not follow the order of
        // causes.
        Collections.shuffle(act.getEntries());
        return act;
    }

    /**
     * 妖狐のリストを提供するGMメッセージ
     *
     * @param players 妖狐のリスト
     */
    public static GameAction foxes(List<Player> players) {
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GMINFO, game.getDayIndex(), 1.0);
        for (Player player : players) {
            act.addEntry(new Query(player, TalkAction.IS, Role.FOX));
        }
        return act;
    }

    /**
     * 投票結果を提供するGMメッセージ
     */
    public static GameAction voteInfo(ListMap<CountedNode, Player> votes) {
        // One entry per map pair, with the CountedNode key as subject and the Player value as
        // object.
        GameAction act = new GameAction(game.getGmAgent(), ActionType.VOTEINFO, game.getDayIndex(), 1.0);
        for (int i = 0; i < votes.size(); ++i) {
            CountedNode candidate = votes.keyAt(i);
            Player player = votes.valueAt(i);
            act.addEntry(new Query(candidate, TalkAction.VOTE, player));
        }
        return act;
    }

    /**
     * 誰の勝利か提供するGMメッセージ
     */
    public static GameAction winnerInfo(Camp camp) {
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GMINFO, game.getDayIndex(), 1.0);
        // The object is a single-space string, not a player.
        act.addEntry(new Query(camp, TalkAction.WIN, " "));
        return act;
    }

    /**
     * プレイヤーから与えられる自己情報メッセージ
     */
    public static GameAction fromPlayerInfo(PlayerAgent selfInfo) {
        // The speaker is the agent's own target rather than the GM; the PRETEND entry is added
        // only when the displayed role is not NONE.
        GameAction act = new GameAction(selfInfo.getSelfTarget(), ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        act.addEntry(new Query(selfInfo.getSelfTarget(), TalkAction.IS, selfInfo.getRole()));
        if (selfInfo.getDisplayedRole() != Role.NONE) {
            act.addEntry(new Query(selfInfo.getSelfTarget(), TalkAction.PRETEND, selfInfo.getDisplayedRole()));
        }
        return act;
    }

    /**
     * 文字列からパース
     *
     * @param string シリアライズされたアクション
     */
    public static GameAction parse(String string) {
        // Reads, in order, day, player, type, turn and chance, then four fields per entry:
        // question type, subject, verb and object, the same order serialize writes. Splitting
        // happens on every comma, so a value containing a comma shifts all later fields. Leftover
        // fields that do not fill a group of four raise ArrayIndexOutOfBoundsException. Example:
        // five leading fields plus eight more give two entries.
        String[] parts = string.split(",");
        int day = Integer.parseInt(parts[0]);
        Player player = game.findPlayer(parts[1]);
        ActionType type = ActionType.valueOf(parts[2]);
        int turn = Integer.parseInt(parts[3]);
        double chance = Double.parseDouble(parts[4]);
        GameAction act = new GameAction(player, type, turn, chance);
        // The parsed day replaces the -1 set by the constructor.
        act.setDay(day);
        for (int i = 5; i < parts.length; i += 4) {
            Question question = Question.valueOf(parts[i]);
            Object subject = Target.resolve(parts[i + 1]);
            TalkAction verb = TalkAction.valueOf(parts[i + 2]);
            Object object = Target.resolve(parts[i + 3]);
            act.addEntry(new Query(question, subject, verb, object));
        }
        return act;
    }

    /**
     * ゲームの状態を提供するGMメッセージ
     */
    public static GameAction gameSummary() {
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        // Three labelled counts, in order: total players, alive players and getDayCount.
        act.addEntry(new Query("合計", TalkAction.IS, game.getPlayerCount()));
        act.addEntry(new Query("生存", TalkAction.IS, game.getAliveCount()));
        act.addEntry(new Query("吊数", TalkAction.IS, game.getDayCount()));
        return act;
    }

    /**
     * 村の役構成を提供するGMメッセージ
     */
    public static GameAction villageInfo() {
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        boolean hasVictim = false;
        // One entry per present role with its count, in the order getPresentRoles returns them.
        for (Role role : game.getPresentRoles()) {
            // hasVictim is set when VICTIM is among the present roles, which gives "なし"; otherwise the
            // entry reads "あり".
            if (role == Role.VICTIM) {
                hasVictim = true;
            }
            act.addEntry(new Query(role, TalkAction.IS, game.getRoleCount(role)));
        }
        if (hasVictim) {
            act.addEntry(new Query("役欠け", TalkAction.IS, "なし"));
        } else {
            act.addEntry(new Query("役欠け", TalkAction.IS, "あり"));
        }
        // A null bitten player gives the random label instead of a player object.
        Player player = game.getBittenPlayer();
        if (player == null) {
            act.addEntry(new Query("初日犠牲者", TalkAction.IS, "ランダム"));
        } else {
            act.addEntry(new Query("初日犠牲者", TalkAction.IS, player));
        }
        return act;
    }

    /**
     * 生存確率を提供するGMメッセージ（0以下は除く）
     */
    public static GameAction aliveInfo(ListMap<Player, Double> aliveChances) {
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        // Example: {A: 0.5, B: 0.0} gives one entry, A IS 0.5; B is dropped because 0.0 <= 0.0.
        for (int i = 0; i < aliveChances.size(); ++i) {
            Player player = aliveChances.keyAt(i);
            double aliveChance = aliveChances.valueAt(i);
            if (aliveChance <= 0.0) {
                continue;
            }
            act.addEntry(new Query(player, TalkAction.IS, aliveChances.valueAt(i)));
        }
        return act;
    }

    /**
     * 襲撃対象のリストを提供するGMメッセージ
     */
    public static GameAction attackAll(List<Player> players) {
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        // The whole list is the object of a single entry rather than one entry per player; multi
        // and guardAll do the same.
        act.addEntry(new Query(game.getGmAgent(), TalkAction.ATTACK, players));
        return act;
    }

    /**
     * 襲撃宣言
     *
     * @param player 発言者
     * @param target 襲撃対象
     * @param chance 信頼度
     */
    public static GameAction attack(Player player, Player target, double chance) {
        // Same entry shape as attackAction, but spoken by a player and carrying the caller's
        // chance.
        GameAction act = new GameAction(player, ActionType.ATTACK, game.getDayIndex(), chance);
        act.addEntry(new Query(Target.I, TalkAction.ATTACK, target));
        return act;
    }

    /**
     * Shares type TRUST with trustAction, so the target search in findActions returns both; only
     * the DISTRUST verb tells them apart.
     */
    public static GameAction distrust(Player player, Player target) {
        GameAction act = new GameAction(player, ActionType.TRUST, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.DISTRUST, target));
        return act;
    }

    public static GameAction catComingOut(Player player) {
        GameAction act = new GameAction(player, ActionType.COCAT, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.CAT));
        return act;
    }

    public static GameAction multi(TalkAction verb, List<List<Player>> playerLists) {
        GameAction act = new GameAction(game.getGmAgent(), ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        act.addEntry(new Query(game.getGmAgent(), verb, playerLists));
        return act;
    }

    /**
     * 占い結果をセットで宣言
     *
     * @param seer 発言者
     * @param target 占い対象
     * @param colour 占い結果
     */
    private static GameAction seerDivine(Player seer, Player target, Colour colour) {
        // Three entries: CO as SEER, DIVINE target, target IS colour.
        GameAction act = new GameAction(seer, ActionType.SEERDIVINE, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.SEER));
        act.addEntry(new Query(Target.I, TalkAction.DIVINE, target));
        act.addEntry(new Query(target, TalkAction.IS, colour));
        return act;
    }

    /**
     * Follows the senseOrCreate pattern: a null cur builds the full seer action; otherwise a
     * DIVINE and IS pair is appended to cur, its turn is refreshed and cur is returned.
     */
    public static GameAction divineOrAdd(Player player, Player target, Colour colour, GameAction cur) {
        if (cur == null) {
            return seerDivine(player, target, colour);
        } else {
            cur.turn = game.getDayIndex();
            cur.addEntry(new Query(Target.I, TalkAction.DIVINE, target));
            cur.addEntry(new Query(target, TalkAction.IS, colour));
        }
        return cur;
    }

    /**
     * 共有者の嘘（CO）
     *
     * @param freemason 発言者
     * @param chance 信頼度
     */
    public static GameAction freemasonLieCo(Player freemason, double chance) {
        GameAction act = new GameAction(freemason, ActionType.FREEMASONLIE, game.getDayIndex(), chance);
        // The CO object here and HIDDEN in freemasonLieHidden are the only difference between the
        // two lie factories.
        act.addEntry(new Query(Target.I, TalkAction.LIE, Target.CO));
        return act;
    }

    /**
     * 共有者の嘘（潜伏）
     *
     * @param freemason 発言者
     * @param chance 信頼度
     */
    public static GameAction freemasonLieHidden(Player freemason, double chance) {
        GameAction act = new GameAction(freemason, ActionType.FREEMASONLIE, game.getDayIndex(), chance);
        act.addEntry(new Query(Target.I, TalkAction.LIE, Target.HIDDEN));
        return act;
    }

    /**
     * 発言者 カミングアウト 共有者 と 共有者のリスト
     *
     * @param freemason 発言者
     * @param freemasons 共有者
     */
    public static GameAction freemasonComingOut(Player freemason, List<Player> freemasons) {
        GameAction act = new GameAction(freemason, ActionType.COFREEMASON, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.FREEMASON));
        // The speaker gets its own IS FREEMASON entry only when missing from the list, so it
        // appears once either way. Speaker A with [B] gives CO, A IS, B IS; with [A, B] it gives
        // the same three entries.
        if (!freemasons.contains(freemason)) {
            act.addEntry(new Query(freemason, TalkAction.IS, Role.FREEMASON));
        }
        for (Player player : freemasons) {
            act.addEntry(new Query(player, TalkAction.IS, Role.FREEMASON));
        }
        return act;
    }

    /**
     * 共有者の数
     *
     * @param freemason 発言者
     * @param num 共有者の数
     * @param chance 信頼度
     */
    public static GameAction freemasonNum(Player freemason, int num, double chance) {
        GameAction act = new GameAction(freemason, ActionType.FREEMASONNUM, game.getDayIndex(), chance);
        // The count is the subject, boxed as an Integer.
        act.addEntry(new Query(new Integer(num), TalkAction.PLAYER_COMINGOUT, Role.FREEMASON));
        return act;
    }

    /**
     * ガード対象のリスト
     *
     * @param hunter 発言者
     * @param guards ガード対象
     */
    public static GameAction guardAll(Player hunter, List<Player> guards) {
        // Typed GAMEINFO although the hunter is the speaker; the whole guard list is the object of
        // one entry.
        GameAction act = new GameAction(hunter, ActionType.GAMEINFO, game.getDayIndex(), 1.0);
        act.addEntry(new Query(hunter, TalkAction.GUARD, guards));
        return act;
    }

    /**
     * ガードをセットで宣言
     *
     * @param player 発言者
     * @param guard ガード対象
     */
    private static GameAction hunterGuard(Player player, Player guard) {
        GameAction act = new GameAction(player, ActionType.HUNTERGUARD, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.HUNTER));
        act.addEntry(new Query(Target.I, TalkAction.GUARD, guard));
        return act;
    }

    /**
     * ガードを追加、なければセットで作成
     *
     * @param player 発言者
     * @param guard ガード対象
     * @param cur 追加先のアクション
     */
    public static GameAction guardOrAdd(Player player, Player guard, GameAction cur) {
        // A null cur gives CO as HUNTER plus one GUARD entry; otherwise only a GUARD entry is
        // appended to cur, and its turn is refreshed.
        if (cur == null) {
            return hunterGuard(player, guard);
        } else {
            cur.turn = game.getDayIndex();
            cur.addEntry(new Query(Target.I, TalkAction.GUARD, guard));
        }
        return cur;
    }

    /**
     * 複数回ガード宣言
     *
     * @param player 発言者
     * @param guards ガード対象のリスト
     */
    public static GameAction hunterGuardAll(Player player, List<Player> guards) {
        // An empty guard list leaves only the CO entry.
        GameAction act = new GameAction(player, ActionType.HUNTERGUARD, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.HUNTER));
        for (Player guard : guards) {
            act.addEntry(new Query(Target.I, TalkAction.GUARD, guard));
        }
        return act;
    }

    public static GameAction hunterComingOut(Player hunter) {
        GameAction act = new GameAction(hunter, ActionType.HUNTERGUARD, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.HUNTER));
        return act;
    }

    public static GameAction mediumComingOut(Player medium) {
        GameAction act = new GameAction(medium, ActionType.MEDIUMSENSE, game.getDayIndex(), 1.0);
        act.addEntry(new Query(Target.I, TalkAction.COMINGOUT, Role.MEDIUM));
        return act;
    }

    /**
     * 終了
     *
     * @param player 発言者
     */
    public static GameAction over(Player player) {
        GameAction act = new GameAction(player, ActionType.OVER, game.getDayIndex(), 1.0);
        // Like skipAction, subject and object are null; ActionLog.submitFor treats this type as
        // the end of the agent's day.
        act.addEntry(new Query(null, TalkAction.OVER, null));
        return act;
    }

    public static GameAction pretendRole(Player player, Role role, double chance) {
        GameAction act = new GameAction(player, ActionType.PRETENDROLE, game.getDayIndex(), chance);
        act.addEntry(new Query(Target.I, TalkAction.PRETEND, role));
        return act;
    }

    /**
     * Reads positions 0, 1 and 2 of nums as the counts for SEER, MEDIUM and VILLAGER. A list
     * shorter than three throws IndexOutOfBoundsException, and extra values are ignored.
     */
    public static GameAction pretendNum(Player player, List<Integer> nums,
                                        double chance) {
        GameAction act = new GameAction(player, ActionType.PRETENDNUM, game.getDayIndex(), chance);
        act.addEntry(new Query(nums.get(0), TalkAction.PLAYER_PRETEND, Role.SEER));
        act.addEntry(new Query(nums.get(1), TalkAction.PLAYER_PRETEND, Role.MEDIUM));
        act.addEntry(new Query(nums.get(2), TalkAction.PLAYER_PRETEND, Role.VILLAGER));
        return act;
    }

    /**
     * Always adds two entries: an ASK naming the addressee, then the question itself, marked
     * Question.QUESTION.
     */
    public static GameAction question(Player player, Object subject, TalkAction verb, Object object) {
        GameAction act = new GameAction(player, ActionType.QUESTION,
                game.getDayIndex(), 1.0);
        Object addressee = Target.ANYONE;
        if (subject != Target.WHO) {
            addressee = subject;
        }

        act.addEntry(new Query(Target.I, TalkAction.ASK, addressee));
        act.addEntry(new Query(Question.QUESTION, subject, verb, object));
        return act;
    }

    public int getDay() {
        return this.day;
    }

    public ActionType getType() {
        return this.type;
    }

    public String serialize() {
        // The builder comes from StringBuilderPool and goes back through toStringAndRelease, which
        // also returns the result. Each value is written in its string form, and each entry adds
        // four comma-led fields, matching what parse reads.
        StringBuilder sb = StringBuilderPool.getInstance().acquire();
        sb.append(day);
        sb.append(",");
        sb.append(player);
        sb.append(",");
        sb.append(type);
        sb.append(",");
        sb.append(turn);
        sb.append(",");
        sb.append(chance);

        for (Query entry : entries) {
            sb.append(",");
            sb.append(entry.getType());
            sb.append(",");
            sb.append(entry.getSubject());
            sb.append(",");
            sb.append(entry.getVerb());
            sb.append(",");
            sb.append(entry.getObject());
        }

        return StringBuilderPool.getInstance().toStringAndRelease(sb);
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int entryCount() {
        if (entries == null) {
            return 0;
        }
        return entries.size();
    }

    public void addEntry(Query entry) {
        entries.add(entry);
    }

    public double getChance() {
        return chance;
    }

    public int getTurn() {
        return turn;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public String toString() {
        return "day: " + day + " from:" + this.player + " " + this.entries + " " + this.chance + " " + this.turn + " " + this.type;
    }

    /**
     * Returns the live list, so callers can change this action's entries through it, as
     * eliminateOrExecute does when it shuffles.
     */
    public List<Query> getEntries() {
        return entries;
    }
}
