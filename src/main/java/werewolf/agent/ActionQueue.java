/*
 * A process-wide singleton that carries the human player's choices from the UI to the game thread
 * waiting for them. respond builds the option list for a prompt and stores it as a Runnable in
 * task. runPendingTask then posts it through SaveManager.runOnUi, which fills responder. The UI
 * calls one of the submit methods, which wraps the choice into a Request and wakes awaitResult
 * through setResult. suspended gates that wait, setSuspended drops any pending option list, and
 * reset clears both the answer and the shown options.
 */
package werewolf.agent;

import java.util.ArrayList;
import java.util.List;

import app.roles.Game;
import app.roles.PlayerStatus;
import game.action.Colour;
import game.action.GameAction;
import game.action.Role;
import game.action.Target;
import game.action.TalkAction;
import app.game.SaveManager;
import ui.history.ItemAdapter;

/**
 * キューを提供するクラス．
 *
 */
public class ActionQueue {
	/**
	 * The private constructor below means no other class can create a second queue, so INSTANCE
	 * and getInstance always give this one object.
	 */
	public static final ActionQueue INSTANCE = new ActionQueue();

	private ActionQueue() {
	}

	public static ActionQueue getInstance() {
		return INSTANCE;
	}

	//human用

	/**
	 * 選択肢を表示するアダプタ.
	 */
	public ItemAdapter<MessageType> responder;
	
	/**
	 * Latest answer from a submit method. respond and reset set it back to null so the next prompt
	 * does not pick up the previous answer.
	 */
	private Request result = null;
	/**
	 * awaitResult keeps waiting only while this is true and no answer is stored.
	 */
	private boolean suspended=false;

	/**
	 * Synchronized so that notifyAll is legal here and wakes a thread parked in awaitResult, which
	 * then rechecks result.
	 */
	private synchronized void setResult(Request r) {
		result = r;
		notifyAll();
	}

	/**
	 * Blocks only while paused with no answer yet; when not suspended it returns at once, possibly
	 * null. Each 200 ms pass calls SaveManager.notifyComplete. On an exception it returns whatever
	 * result holds.
	 */
	public synchronized Request awaitResult() {
		try {
			// The condition is rechecked after every wake, so setSuspended(false) also ends the
			// wait, and null is returned if no answer arrived.
			while (result == null && suspended) {
				// Timed wait: even with no notify, the loop runs again every 200 ms.
				wait(200);
				SaveManager.notifyComplete();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * The last prepared UI update. scheduleSend, the prepare methods and reset replace it, and
	 * setSuspended clears it.
	 */
	private Runnable task = null;
	
	/**
	 * task is not cleared after posting, so a second call posts the same option list again; a null
	 * task posts nothing.
	 */
	public void runPendingTask() {
		if (task != null) {			
			SaveManager.runOnUi(task);
		}
	}
	/**
	 * Builds a one-choice list holding only msg; the list is created inside run, when the UI
	 * executes the task.
	 */
	public void scheduleSend(final MessageType msg) {
		task = new Runnable() {			
			@Override
			public void run() {
				final List<MessageType> options = new ArrayList<>();
				options.add(msg);
				responder.setItems(ItemAdapter.wrapKeyItems(options));
			}
		};
	}


	/**
	 * Every submit method follows this pattern: with no human view it returns without storing
	 * anything, otherwise it builds a Request from the human's own target, the message, a weight
	 * (1.0 when none is given), an index (-1 when none is given) and the chosen values.
	 */
	public void submitTarget(MessageType msg, Player player,double weight) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, weight,-1,player));
	}
	public void submitVote(MessageType msg, Target target){
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, 1.0,-1,target));
	}
	public void submitNumber(MessageType msg, Integer number, double weight) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, weight,-1,number));
	}

	public void submitTargetDetail(MessageType msg, Player target, Colour colour) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, 1.0,-1,target,colour));
	}
	public void submitTargetIndex(MessageType msg, Player target, int index) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		// Here the caller's index fills the Request's index slot instead of -1.
		setResult(new Request(self.getSelfTarget(),msg, 1.0,index,target));
	}

	public void submitSimple(MessageType msg) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, 1.0,-1));
	}

	public void submitList(MessageType msg, List<Integer> targets, double weight) {

		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, weight,-1,targets));
	}

	/**
	 * subject and object are untyped and go into the Request on either side of talk, in that
	 * order.
	 */
	public void submitPick(MessageType msg, Object subject, TalkAction talk, Object object) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, 1.0,-1,subject,talk,object));
	}

	/**
	 * day goes into the index slot of the Request.
	 */
	public void submitTargetDetailIndex(MessageType msg, Player target,
			Colour colour, int day) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, 1.0, day,target,colour));
	}

	public void submitRoleValue(MessageType msg, Role role, double weight) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, weight,-1, role));
	}

	public void submitRole(MessageType msg, Role role) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, 1.0,-1, role));
	}

	public void submitPlayer(MessageType msg, Player target) {
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, 1.0,-1,target));
	}


	public void submitPlayerPick(MessageType msg,Player target,TalkAction talk){
		Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		if (self == null) return;
		setResult(new Request(self.getSelfTarget(),msg, 1.0,-1,target,talk));

	}

	/**
	 * Synchronized and followed by notifyAll, so a waiting awaitResult rechecks suspended at once
	 * instead of after its next 200 ms timeout.
	 */
	public synchronized void setSuspended(boolean suspend){
		suspended=suspend;
		task=null;//一時停止中には発言の選択ができないように。タスクが追加された場合は変更
		notifyAll();
	}

	/**
	 * Clears the stored answer, then installs and posts a task that sets an empty option list, so
	 * the UI shows no choices.
	 */
	public void reset() {
		result = null;
		task = new Runnable() {

			@Override
			public void run() {
				responder.setItems(ItemAdapter.wrapKeyItems(new ArrayList<MessageType>()));
			}
		};
		runPendingTask();
	}

	
	/**
	 * Passes round -1. For WHISPER on day index 0 or less this gives a werewolf PRETEND_PATTERN
	 * (since -1 <= 0), while a lunatic-type or freemason gets the full list.
	 */
	public void respondTo(MessageType msg) {
		respond(msg,-1);
	}
	/**
	 * round is only used for WHISPER. The options are built first and result is cleared before
	 * posting, so an earlier answer is not returned for the new prompt.
	 */
	public void respond(final MessageType msg, int round) {

		// TALK, WHISPER and WATCH get their own multi-choice lists; any other type gets the
		// one-choice list from scheduleSend.
		if (msg == MessageType.TALK) {
			prepareTalkOptions();
		} else if (msg == MessageType.WHISPER) {
			prepareWhisperOptions(round);
		} else if (msg == MessageType.WATCH) {
			prepareWatchOptions();
		} else {
			scheduleSend(msg);
		}
		result = null;
		runPendingTask();
	}

	/**
	 * 選択肢の作成.
	 */	
	public void prepareTalkOptions(){
		final Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		Role role = self.getRole();
		Role publicRole = self.getDisplayedRole();
		// The displayed role replaces the real role when it is set and not NONE. For example, a
		// werewolf shown as SEER is offered DIVINE.
		if(publicRole!=null&&publicRole!=Role.NONE)role=publicRole;
		MessageType roleTalk = null;
		GameAction action = self.getLastAction();
		// A role report is offered only when a last action exists and canAct returns true.
		if(action!=null && self.canAct()){
		// Only HUNTER, SEER, MEDIUM, FREEMASON and CAT map to a report type; any other role leaves
		// roleTalk null.
		switch(role){
		case HUNTER:roleTalk = MessageType.GUARD ; break;
		case SEER:
			roleTalk = MessageType.DIVINE ; break;
		case MEDIUM:roleTalk = MessageType.SENSE;break;
		case FREEMASON:roleTalk = MessageType.FREEMASON; break;
		case CAT:roleTalk = MessageType.CAT; break;
		default:break;
		}
		}

		// Resulting order: TRUST, QUESTION, VOTE, the optional role report (with DIVINE_ATTACKED
		// right after DIVINE), then SKIP and OVER.
		final List<MessageType> options = new ArrayList<MessageType>();
		options.add(MessageType.TRUST);
		options.add(MessageType.QUESTION);
		options.add(MessageType.VOTE);
		if(roleTalk!=null){
			options.add(roleTalk);

			if(roleTalk== MessageType.DIVINE){
				// For a seer, DIVINE_ATTACKED also needs more than one player eliminated in the night
				// and a non-null makeWhiteAction.
				if(game.getEliminated().size()>1){
					GameAction toCheck=self.makeWhiteAction();
					if(toCheck!=null){
						options.add(MessageType.DIVINE_ATTACKED);
					}
				}
			}
		}
		options.add(MessageType.SKIP);
		options.add(MessageType.OVER);
		// Only stored here; respond posts it through runPendingTask.
		task = new Runnable() {

			@Override
			public void run() {
				responder.setItems(ItemAdapter.wrapKeyItems(options));
			}
		};

	}

	/**
	 * Fixed list of SKIP, OVER and FINISH, the same for every role.
	 */
	public void prepareWatchOptions(){
		final List<MessageType> options = new ArrayList<MessageType>();
		options.add(MessageType.SKIP);
		options.add(MessageType.OVER);
		options.add(MessageType.FINISH);
		task = new Runnable() {

			@Override
			public void run() {
				responder.setItems(ItemAdapter.wrapKeyItems(options));
			}
		};

	}

	/**
	 * On day index 0 or less some roles get a single opening option chosen by round; a
	 * werewolf gets PRETEND_PATTERN at 0 or below and PRETEND_ROLE at 1 or 2. In every other case
	 * the full list ending with SKIP and OVER is built.
	 */
	public void prepareWhisperOptions(final int round) {
		final Game game = Game.getInstance();
		PlayerAgent self = game.getHumanView();
		Role role = self.getRole();
		// perceivedRole is the displayed role, which selects the MODIFY_* options below.
		Role perceivedRole = self.getDisplayedRole();
		GameAction action = self.getLastAction();
		//isLunaticがtrueの条件は「狂人」OR「狂信者」OR「狐」OR「背徳者」
		boolean isWerewolf = role==Role.WEREWOLF;
		boolean isLunatic = role==Role.LUNATIC||role==Role.FANATIC||role==Role.FOX||role==Role.IMMORALIST;
		boolean isFreemason = role==Role.FREEMASON;
		
		final List<MessageType> talks = new ArrayList<MessageType>();
		
		MessageType finalTalk = null;
		
		// Examples: a werewolf on day 0 at round 1 gets only PRETEND_ROLE, while at round 3
		// finalTalk stays null and the full list is built; a freemason at round 2 also gets the
		// full list.
		if(game.getDayIndex()<=0){//開始直後
			if(isWerewolf){
				if(round <= 0) finalTalk = MessageType.PRETEND_PATTERN;
				else if(round<=2) finalTalk = MessageType.PRETEND_ROLE;
			}else if(isLunatic) {
				if(round==0) finalTalk = MessageType.MODIFY_ROLE;
			}else if(isFreemason){
				if(round==0) finalTalk =MessageType.CO_FREEMASON_NUM;
				else if(round==1) finalTalk =MessageType.CO_OR_HIDDEN;
			}
		}
		
		if(finalTalk==null){
		talks.add(MessageType.TRUST);
		// ATTACK is for werewolves only; the modify options below apply to both werewolves and
		// lunatic-type roles.
		if(isWerewolf||isLunatic){
			if(isWerewolf)talks.add(MessageType.ATTACK);
			// The human's own night record decides the next step. The modify options are offered
			// only while its role is NONE.
			PlayerStatus ownRecord= game.getNightRecords().get(self.getSelfTarget());
			if(ownRecord.getRole()==Role.NONE){//被宣言可能性あり
				if(action!=null){
					if(perceivedRole==Role.HUNTER){
						// A non-null bitten player counts as 1, and MODIFY_GUARD needs that count
						// below the day index. For example, on day 1 with a bitten player 1<1
						// fails, while on day 2 it passes.
						if((game.getBittenPlayer()!=null?1:0)<game.getDayIndex()){
							talks.add(MessageType.MODIFY_GUARD);
						}
					}else{
						// A displayed SEER can modify a divination from day 1, and a displayed
						// MEDIUM can modify a sense from day 2.
						if(perceivedRole==Role.SEER&&game.getDayIndex()>0){
							talks.add(MessageType.MODIFY_DIVINE);
						}
						if(perceivedRole==Role.MEDIUM&&game.getDayIndex()>1){
							talks.add(MessageType.MODIFY_SENSE);
						}
					}
				
				}
				// Offered whenever the record's role is NONE, even when there is no last action.
				talks.add(MessageType.MODIFY_ROLE);
			}
				
		}		
		talks.add(MessageType.SKIP);
		// Setting finalTalk to OVER lets the shared add below close the full list. In the opening
		// case talks is still empty there, so that single choice is the whole list.
		finalTalk=MessageType.OVER;
		}
		talks.add(finalTalk);
		task = new Runnable() {

			@Override
			public void run() {
				responder.setItems(ItemAdapter.wrapKeyItems(talks));
			}
		};
	}
}
