/*
 * Connects the engine's Agent callbacks to answers supplied through the shared ActionQueue. Most
 * phase methods post a MessageType, block in pollRequest for the matching Request, and return
 * without acting when that result is null. The wrapped agent's pending action is the shared state:
 * coming-outs and divine, sense and guard results build up there, startDay posts it to the
 * notifier, and talk clears it once it has been spoken unchanged. Two flags track watching so that
 * a FINISH answer outlasts resetWatch.
 */
package werewolf.agent;

import java.util.List;

import app.game.log.LogEntry;
import app.roles.Game;
import app.core.Agent;
import game.action.ActionLog;
import game.action.ActionType;
import game.action.Colour;
import game.action.GameAction;
import game.action.Role;
import game.action.TalkLog;
import stats.ListMap;

public class PlayerAgent implements Agent {

    private final WerewolfAgent player;
    private final ActionQueue requestQueue;
    private final Game game;
    /**
     * Cleared by startDay when a fake seer, medium or hunter claim lags behind the current day and
     * has to be modified rather than extended.
     */
    private boolean canAct;
    /**
     * Set by an OVER or FINISH answer; while true, watch returns at once.
     */
    private boolean watchComplete;
    /**
     * Set only by a FINISH answer; it stops resetWatch from clearing watchComplete, so watching
     * stays skipped from then on.
     */
    private boolean finishRequested;

    private PlayerAgent(WerewolfAgent agent) {
        player = agent;
        player.reset(agent.getRole());
        requestQueue = ActionQueue.getInstance();
        game = Game.getInstance();
        canAct = true;
        watchComplete = false;
        finishRequested = false;
    }

    public static PlayerAgent forPlayer(WerewolfAgent agent) {
        return new PlayerAgent(agent);
    }

    public List<Player> getClaimedPlayers() {
        return player.getClaimedPlayers();
    }

    @Override
    public void startDay() {
        GameAction action = player.getPendingAction();
        Role display = player.getAssumedRole();

        // Cases fall through: fox and immoralist also run the wolf-side day-0 marking, and every
        // role down to LUNATIC reaches the fake-claim handling.
        switch (player.getRole()) {
            case IMMORALIST:
            case FOX:
                if (game.getDayIndex() <= 0) {
                    player.mergeFoxInfo(player);
                }
            case FANATIC:
            case WEREWOLF:
                if (game.getDayIndex() <= 0) {
                    player.markSuspectedPlayers(player);
                }
            case LUNATIC:
                boolean mustModify;
                // True when this player's night record has role NONE; only then can a lagging
                // claim turn canAct off.
                mustModify = game.getNightRecords().get(player.getSelf()).getRole() == Role.NONE;
                canAct = true;
                Request response;
                if (display == Role.SEER) {
                    // The claim is extended by a LIAR_DIVINE answer unless it exists, has fewer
                    // than two entries per day and mustModify holds; e.g. on day 2 an action with
                    // 3 entries is below 4, so canAct turns false instead.
                    if (action == null || action.entryCount() >= game.getDayIndex() * 2 || !mustModify) {
                        requestQueue.respondTo(MessageType.LIAR_DIVINE);
                        response = pollRequest();
                        // A null answer returns before the pending action is posted to the
                        // notifier.
                        if (response == null) {
                            return;
                        }
                        player.setPendingAction(response.applyTo(action));
                    } else {
                        canAct = false;
                    }
                } else if (display == Role.MEDIUM) {
                    if (game.getDayIndex() <= 0) {
                        player.setPendingAction(GameAction.mediumComingOut(player.getSelf()));
                    } else if (action != null && action.entryCount() < (game.getDayIndex() - 1) * 2 && mustModify) {
                        canAct = false;
                    } else {
                        requestQueue.respondTo(MessageType.LIAR_SENSE);
                        response = pollRequest();
                        if (response == null) {
                            return;
                        }
                        player.setPendingAction(response.applyTo(action));
                    }
                } else if (display == Role.HUNTER) {
                    // With a bitten player the threshold is one entry per day, and day 0 only sets
                    // the hunter coming-out; each break leaves the switch but still reaches the
                    // posting step after it.
                    if (game.getBittenPlayer() != null) {
                        if (game.getDayIndex() <= 0) {
                            player.setPendingAction(GameAction.hunterComingOut(player.getSelf()));
                            break;
                        }
                        if (action != null && action.entryCount() < game.getDayIndex() && mustModify) {
                            canAct = false;
                            break;
                        }
                    } else if (action != null && action.entryCount() - 1 < game.getDayIndex() && mustModify) {
                        canAct = false;
                        break;
                    }
                    requestQueue.respondTo(MessageType.LIAR_GUARD);
                    response = pollRequest();
                    if (response == null) {
                        return;
                    }
                    player.setPendingAction(response.applyTo(action));
                }
                break;
            case CAT:
                if (game.getDayIndex() <= 0) {
                    player.setPendingAction(GameAction.catComingOut(player.getSelf()));
                }
                break;
            case FREEMASON:
                TalkLog notifier = game.getNotifier();
                if (game.getDayIndex() <= 0) {
                    // On day 0 a freemason takes the FREEMASONLIE messages addressed to it, clears
                    // its message store and keeps them as lie reports.
                    List<GameAction> lies = notifier.takeByType(player,
                            ActionType.FREEMASONLIE);
                    notifier.resetPlayerMessages(player);
                    player.recordLieReports(lies);
                }
                break;
            case MEDIUM:
                if (game.getDayIndex() <= 0) {
                    player.setPendingAction(GameAction.mediumComingOut(player.getSelf()));
                }
                break;
        }
        // Posts whatever claim is pending; roles with no case here post only what earlier phases
        // left pending.
        if (player.getPendingAction() != null) {
            game.getNotifier().addTalk(player, new GameAction(player.getPendingAction()));
        }
    }

    @Override
    public void whisper(int index) {
        requestQueue.respond(MessageType.WHISPER, index);
        Request response = pollRequest();
        if (response == null) {
            return;
        }
        TalkLog notifier = Game.getInstance().getNotifier();

        // The answer is posted before the role switch, so a PRETEND_ROLE or MODIFY_ROLE choice is
        // announced as a pretendRole action even when no coming-out follows.
        notifier.addTalk(player, response.applyTo(player.getPendingAction()));
        if (response.getType() == MessageType.PRETEND_ROLE || response.getType() == MessageType.MODIFY_ROLE) {
            Role lie = response.getRoleArgument();
            player.setAssumedRole(lie);

            GameAction comingOut;
            // Only five claimable roles get a prepared coming-out; any other choice clears the
            // pending action, so startDay has nothing to post.
            switch (lie) {
                case SEER:
                    comingOut = GameAction.seerComingOut(player.getSelf());
                    break;
                case MEDIUM:
                    comingOut = GameAction.mediumComingOut(player.getSelf());
                    break;
                case HUNTER:
                    comingOut = GameAction.hunterComingOut(player.getSelf());
                    break;
                case CAT:
                    comingOut = GameAction.catComingOut(player.getSelf());
                    break;
                case FREEMASON:
                    comingOut = GameAction.freemasonComingOut(player.getSelf(), null);
                    break;
                default:
                    player.setPendingAction(null);
                    return;
            }

            player.setPendingAction(comingOut);
        }
    }

    @Override
    public void vote() {
        requestQueue.respondTo(MessageType.REQUEST_VOTE);
        Request response = pollRequest();
        if (response == null) {
            return;
        }
        Player target = response.getTarget();
        game.requestVote(player, target);
    }

    @Override
    public void divine() {
        requestQueue.respondTo(MessageType.REQUEST_DIVINE);
        Request response = pollRequest();
        if (response == null) {
            return;
        }
        Player target = response.getTarget();
        GameAction answer = game.requestDivine(player, target);
        Colour result;
        // The engine's reply carries the colour as the object of its first entry; divineOrAdd
        // appends it to the pending claim.
        result = (Colour) answer.getEntries().get(0).getObject();
        player.setPendingAction(GameAction.divineOrAdd(player.getSelf(), target, result, player.getPendingAction()));
    }

    @Override
    public void attack() {
        if (game.getDayIndex() <= 0) {
            player.markSuspectedPlayers(player);
        }
        requestQueue.respondTo(MessageType.REQUEST_ATTACK);
        Request response = pollRequest();
        if (response == null) {
            return;
        }
        Player target = response.getTarget();
        double amount = response.getAmount();

        // The answer's weight goes to the engine and into the posted attack action, so both carry
        // the same amount.
        game.requestAttack(player, target, amount);
        GameAction action = GameAction.attack(player.getSelf(), target, amount);
        Game.getInstance().getNotifier().addTalk(player, action);
    }

    @Override
    public void medium() {
        Colour sense;
        // No prompt is sent: the engine supplies the colour, recorded against the last executed
        // player.
        GameAction response = game.requestMedium(player);
        sense = (Colour) response.getEntries().get(0).getObject();
        player.setPendingAction(GameAction.senseOrCreate(player.getSelf(), game.getLastExecuted(), sense, player.getPendingAction()));
    }

    @Override
    public void watch() {
        if (watchComplete) {
            return;
        }
        requestQueue.respondTo(MessageType.WATCH);
        Request response = pollRequest();
        if (response == null) {
            return;
        }

        // OVER completes watching until resetWatch; FINISH also sets finishRequested; any other
        // answer leaves both flags as they were, so the next watch prompts again.
        if (response.getType() != MessageType.OVER) {
            if (response.getType() != MessageType.FINISH) {
                return;
            }
            finishRequested = true;
        }
        watchComplete = true;
    }

    @Override
    public void talk(int index) {
        if (player.getRole() == Role.FREEMASON) {
            player.shouldActFreemason(0);
        }

        requestQueue.respond(MessageType.TALK, index);
        Request response = pollRequest();
        if (response == null) {
            return;
        }
        ActionLog eventLog = game.getEventLog();
        // Request.applyTo returns the pending action itself for report types such as DIVINE or
        // CAT, so the equality check below consumes the pending claim once spoken; other answers
        // leave it pending.
        GameAction action = response.applyTo(player.getPendingAction());
        game.recordResult(player, action);
        eventLog.submitFor(player, action);
        if (action.equals(player.getPendingAction())) {
            player.setPendingAction(null);
        }
    }

    @Override
    public void updateBeliefs() {
        player.updateBeliefs();
    }

    @Override
    public void guard() {
        requestQueue.respondTo(MessageType.REQUEST_GUARD);
        Request response = pollRequest();
        if (response == null) {
            return;
        }
        Player target = response.getTarget();
        game.requestGuard(player, target);
        player.setPendingAction(GameAction.guardOrAdd(player.getSelf(), target, player.getPendingAction()));
    }

    public List<Player> getFoxes() {
        return player.getFoxes();
    }

    public Player getSelfTarget() {
        return player.getSelf();
    }

    public List<LogEntry> computeScores(ListMap<Player, Double> values) {
        return player.getAdvice(values);
    }

    public GameAction makeWhiteAction() {
        // Builds a fake white divine result on the wolf target the game names for this player, or
        // null when there is none.
        Player target = game.getWolfTarget(player);
        if (target != null) {
            return GameAction.divineOrAdd(player.getSelf(), target, Colour.WHITE, null);
        } else {
            return null;
        }
    }

    /**
     * Only startDay changes this flag; false means the displayed claim lags and must be
     * modified.
     */
    public boolean canAct() {
        return canAct;
    }

    // Takes the queued answer and clears the queue for the next request.
    public synchronized Request pollRequest() {
        // Synchronization keeps the wait and the queue reset together for callers on this
        // instance, so one cannot take a result while another is clearing it.
        Request result = requestQueue.awaitResult();
        requestQueue.reset();
        return result;
    }

    public Role getDisplayedRole() {
        return player.getAssumedRole();
    }

    public String getName() {
        return player.getName();
    }

    public WerewolfAgent getPlayer() {
        return player;
    }

    public Role getRole() {
        return player.getRole();
    }

    public GameAction getLastAction() {
        return player.getPendingAction();
    }

    public boolean isAlive() {
        return player.getActive();
    }

    public boolean isSamePlayer(WerewolfAgent agent) {
        return player.equals(agent);
    }

    /**
     * Reopens watching for the next watch call unless a FINISH answer was received.
     */
    public void resetWatch() {
        if (!finishRequested) {
            watchComplete = false;
        }
    }

    public void setDisplayedRole(Role role) {
        player.setAssumedRole(role);
    }

}
