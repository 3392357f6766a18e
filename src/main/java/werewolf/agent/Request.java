/*
 * Holds one answer from the request queue and turns it into a GameAction. applyTo switches on the
 * message type: claim and choice types build a new action for the actor, LIAR and MODIFY types
 * extend or rewrite the caller's pending action, report types return it untouched, and remaining
 * types yield a skip action. The untyped payload, extra and extraTwo slots are cast according to
 * that type, so a mismatched value fails with ClassCastException where it is used.
 */
package werewolf.agent;

import app.roles.Game;
import game.action.Colour;
import game.action.GameAction;
import game.action.Query;
import game.action.Role;
import game.action.Target;
import game.action.TalkAction;
import stats.IntList;

/**
 * Immutable answer. What payload, extra and extraTwo hold depends on type, and actor is the
 * acting player used as subject.
 */
public class Request {

    private final Player actor;
    private final MessageType type;
    /**
     * Weight passed into pretend, freemason and attack actions.
     */
    private final double amount;
    /**
     * Selects which earlier result a MODIFY answer rewrites; applyTo converts it into an entry
     * position.
     */
    private final int index;
    private final Object payload;
    private final Object extra;
    private final Object extraTwo;

    /**
     * The shorter constructors fill the unused object slots with null.
     */
    public Request(Player actor, MessageType type, double amount, int index) {
        this(actor, type, amount, index, null, null, null);
    }

    public Request(Player actor, MessageType type, double amount, int index, Object payload) {
        this(actor, type, amount, index, payload, null, null);
    }

    public Request(Player actor, MessageType type, double amount, int index, Object payload, Object extra) {
        this(actor, type, amount, index, payload, extra, null);
    }

    public Request(Player actor, MessageType type, double amount, int index, Object payload, Object extra, Object extraTwo) {
        this.actor = actor;
        this.type = type;
        this.amount = amount;
        this.index = index;
        this.payload = payload;
        this.extra = extra;
        this.extraTwo = extraTwo;
    }

    public double getAmount() {
        return amount;
    }

    public MessageType getType() {
        return type;
    }

    public Role getRoleArgument() {
        return (Role) payload;
    }

    public GameAction applyTo(GameAction original) {
        GameAction answer;

        switch(type) {
            case MODIFY_ROLE:
            case PRETEND_ROLE:
                return GameAction.pretendRole(actor,
                        (Role) payload, amount);
            case PRETEND_PATTERN:
                return GameAction.pretendNum(actor, (IntList) payload, amount);
            case LIAR_MEDIUM:
                return GameAction.mediumComingOut(actor);
            case LIAR_HUNTER:
                return GameAction.hunterComingOut(actor);
            case LIAR_DIVINE:
                return GameAction.divineOrAdd(actor, (Player) payload, (Colour) extra, original);
            case LIAR_SENSE:
                return GameAction.senseOrCreate(actor, (Player) payload, (Colour) extra, original);
            case LIAR_GUARD:
                return GameAction.guardOrAdd(actor, (Player) payload, original);
            case MODIFY_SENSE:
            case MODIFY_DIVINE:
                // With no pending claim, a coming-out for the matching role is created first so
                // there is an action to edit.
                if (original == null) {
                    if (type == MessageType.MODIFY_DIVINE) {
                        original = GameAction.seerComingOut(actor);
                    } else {
                        original = GameAction.mediumComingOut(actor);
                    }
                }
                // Divine results sit one pair further along than sense results; e.g. MODIFY_DIVINE
                // with index 1 gives (1 + 1) * 2 = 4, so entry 4 takes payload as subject and
                // extra as object, and entry 3 takes payload as object.
                int pos = (index + (type == MessageType.MODIFY_DIVINE ? 1 : 0)) * 2;
                if (pos < original.entryCount()) {
                    Query toChange = original.getEntries().get(pos);
                    original.getEntries().set(pos, new Query(toChange.getType(), payload, toChange.getVerb(), extra));
                    toChange = original.getEntries().get(pos - 1);
                    original.getEntries().set(pos - 1, new Query(toChange.getType(),
                            toChange.getSubject(), toChange.getVerb(), payload));
                } else {
                    // An index past the end appends a new result instead of rewriting one.
                    if (type == MessageType.MODIFY_DIVINE) {
                        original = GameAction.divineOrAdd(actor, (Player) payload, (Colour) extra, original);
                    } else {
                        original = GameAction.senseOrCreate(actor, (Player) payload, (Colour) extra, original);
                    }
                }
                return original;
            case MODIFY_GUARD:
                if (original == null) {
                    original = GameAction.hunterComingOut(actor);
                }
                // Guard results take one entry each, shifted by one when the game has no bitten
                // player; e.g. index 0 then rewrites the object of entry 1 to payload.
                pos = index + (Game.getInstance().getBittenPlayer() == null ? 1 : 0);
                if (pos < original.entryCount()) {
                    Query toChange = original.getEntries().get(pos);
                    original.getEntries().set(pos, new Query(toChange.getType(),
                            toChange.getSubject(), toChange.getVerb(), payload));
                } else {
                    original = GameAction.guardOrAdd(actor, (Player) payload, original);
                }
                return original;
            case CO_FREEMASON_NUM:
                // The cast unboxes payload, so it must be a non-null Integer.
                return GameAction.freemasonNum(actor, (int) payload, amount);
            case CO_OR_HIDDEN:
                // Any payload other than Target.HIDDEN produces a coming-out; a null payload
                // throws.
                if (payload.equals(Target.HIDDEN)) {
                    return GameAction.freemasonLieHidden(actor, amount);
                } else {
                    return GameAction.freemasonLieCo(actor, amount);
                }
            case OVER:
            case FINISH:
                return GameAction.over(actor);
            case VOTE:
                return GameAction.voteFor(actor, (Player) payload);
            case ATTACK:
                return GameAction.attack(actor, (Player) payload, amount);
            case DIVINE_ATTACKED:
                // The last two entries are replaced by the divine result for the attacked player.
                Player attacked = (Player) payload;
                Colour result = (Colour) extra;
                answer = GameAction.divineOrAdd(actor, attacked, result, null);
                // Needs a non-null original with at least two entries, or these calls throw.
                int size = original.getEntries().size();
                original.getEntries().set(size - 2, answer.getEntries().get(1));
                original.getEntries().set(size - 1, answer.getEntries().get(2));
                return original;
            case TRUST:
                // An extra other than TRUST or DISTRUST, null included, ends in a skip action.
                TalkAction trustHint = (TalkAction) extra;
                if (trustHint == TalkAction.TRUST) {
                    return GameAction.trustAction(actor, (Player) payload);
                } else if (trustHint == TalkAction.DISTRUST) {
                    return GameAction.distrust(actor, (Player) payload);
                }
                return GameAction.skipAction(actor);
            case QUESTION:
                return GameAction.question(actor, payload, (TalkAction) extra, extraTwo);
            case SENSE:
            case DIVINE:
            case GUARD:
            case FREEMASON:
            case CAT:
                // Returning the same instance lets PlayerAgent.talk see it equals the pending
                // action and clear it.
                return original;
            default:
                return GameAction.skipAction(actor);
        }
    }

    /**
     * Reads the chosen player from payload, not the actor field.
     */
    public Player getTarget() {
        return (Player) payload;
    }

}
