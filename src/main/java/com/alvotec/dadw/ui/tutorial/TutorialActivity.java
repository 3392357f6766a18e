/*
 * Shows a list of thirteen role tutorials, asks the user to confirm a choice in a dialog, and then
 * sets up the game returned by Game.getInstance() for that scenario before opening the talk
 * screen. onCreate fills tutorialItems and gives a copy of it to the list adapter. onItemClick
 * maps a tapped row back to its TutorialRole and calls startTutorial when OK is pressed.
 * startTutorial builds a table of seat counts per role and a list of agents pinned to roles, and
 * posts the role's hint texts and then its description to the EventBus. It then passes the counts
 * and pins to the game and assigns roles. The submit button skips the tutorials and goes straight
 * to village selection.
 */
package com.alvotec.dadw.ui.tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotec.dadw.R;
import com.alvotec.dadw.ui.game.TalkActivity;
import com.alvotec.dadw.ui.selectvillage.SelectVillageActivity;

import java.util.ArrayList;
import java.util.List;

import werewolf.agent.Personality;
import werewolf.agent.Player;
import werewolf.agent.WerewolfAgent;
import ui.history.BaseActivity;
import ui.history.ItemAdapter;
import ui.history.LabeledValue;
import stats.ListMap;
import dialog.ActionCallback;
import dialog.AlertDialogBuilder;
import dialog.DialogSize;
import app.roles.Game;
import app.game.log.EventBus;
import game.action.Role;
import app.game.GuestNames;
import app.game.SaveManager;

/**
 * The activity is the listener for both the submit button and row taps, so the two widgets set up
 * in onCreate call back into this one instance.
 */
public class TutorialActivity extends BaseActivity implements
View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Rows in display order. onItemClick indexes this list directly, so its order must match the
	 * rows the adapter shows. It is filled once in onCreate and not changed afterwards.
	 */
	private List<LabeledValue<TutorialRole>> tutorialItems;
	private ItemAdapter<TutorialRole> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputnumber);
		registerScreen("チュートリアル画面");
		SaveManager.registerToastKey("TA");
		ListView listView = findViewById(R.id.listView1);
		// Thirteen entries, one for each named case in startTutorial. Each row's label is also
		// reused as the confirmation dialog's message.
		tutorialItems = new ArrayList<>();
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.FIRST, "はじめに"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.VILLAGER, "VILLAGER(村人)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.SEER, "SEER(占い師)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.MEDIUM, "MEDIUM(霊能者)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.HUNTER, "HUNTER(狩人)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.FREEMASON, "FREEMASON(共有者)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.CAT, "CAT(猫又)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.WEREWOLF, "WEREWOLF(人狼)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.LUNATIC, "LUNATIC(狂人)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.FANATIC, "FANATIC(狂信者)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.FOX, "FOX(妖狐)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.IMMORALIST, "IMMORALIST(背徳者)"));
		tutorialItems.add(new LabeledValue<TutorialRole>(TutorialRole.VICTIM, "VICTIM(初日犠牲者)"));
		// The adapter gets its own ArrayList copy, so adding to or reordering tutorialItems after
		// this point would not reach the list view and would break the index lookup in
		// onItemClick.
		adapter = new ItemAdapter<TutorialRole>(this, new ArrayList<>(tutorialItems));
		listView.setAdapter(adapter);
		// Row taps are handled by onItemClick on this activity.
		listView.setOnItemClickListener(this);

		// The layout's submit button is relabelled as a start-game button. Its click goes to
		// onClick, which leaves the tutorial list without starting any tutorial.
		Button submit = findViewById(R.id.submit);
		submit.setOnClickListener(this);
		submit.setText("ゲームを始める"); //ボタン名

		((TextView)findViewById(R.id.tittle)).setText("チュートリアル");
	}

	/**
	 * In this class, setOnClickListener(this) is set only on the submit button, so any call here
	 * means the user chose the normal village-selection flow instead of a tutorial.
	 */
	@Override
	public void onClick(View v) {
		openActivity(SelectVillageActivity.class);
	}

	/**
	 * Asks for confirmation before anything in the game is changed. startTutorial runs only from
	 * the OK button, and the cancel button is given no callback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks up the row by its id cast to int, not by position. This relies on the adapter
		// reporting each row's index in tutorialItems as its id.
		LabeledValue<TutorialRole> item = tutorialItems.get((int)id);
		TextView t = new TextView(this);
		t.setText(item.getLabel());

		// The dialog title is fixed text. The message is the row label followed by a question, so
		// the user sees which role tutorial they are about to start.
		new AlertDialogBuilder(this)
    	.setTitle("チュートリアルの確認")
    	.setMessage(item.getLabel() + "\nこのチュートリアルを始めますか", DialogSize.LARGE)
    	.addButton("OK", new ActionCallback() {

			// item is a local assigned once, so the anonymous callback can capture it without an
			// explicit final. The role is read from it only when OK is pressed.
			@Override
			public void run() {
				startTutorial(item.getValue());
			}

    	})
    	.addButton("キャンセル", null)
    	.setStyle(2)
    	.show();
	}

	/**
	 * 選択された役職のチュートリアル用に配役と説明メッセージを設定し、ゲーム画面を開く。
	 */
	public void startTutorial(TutorialRole role){
		// description is assigned in every branch, including the default, and is posted only after the
		// switch.
		String description;
		// Both tables below are created fresh on each call. The game and the bus are fetched
		// through getInstance, so each tutorial start configures those objects again rather than
		// building new ones here.
		Game game = Game.getInstance();
    	// roleCount maps each role to how many seats it gets. Adding its values gives the
    	// scenario's seat total. For example, FIRST gives 1 VICTIM + 2 VILLAGER + 1 WEREWOLF = 4.
    	ListMap<Role, Integer> roleCount = new ListMap<>();
    	// workList pins particular agents to particular roles. In every case, the number of agents
    	// pinned to a role is never larger than that role's count in roleCount; for example,
    	// WEREWOLF pins two wolves against a count of 2.
    	ListMap<WerewolfAgent, Role> workList = new ListMap<>();
        EventBus bus = EventBus.getInstance();
        // The user's agent is the only one built with 0 as its third argument, which matches the
        // setMyPlayer(0) call at the end. Other pinned agents below use 1 to 3.
        WerewolfAgent player = new WerewolfAgent(new Player("$ユーザー", "私", 0),new Personality());
		// Each named case pins the user to a role, sets the seat counts, optionally pins extra
		// agents and queues hint texts. A null role would throw NullPointerException here before
		// any case runs.
		switch (role) {
		// The smallest basic game: the user is a VILLAGER among 4 seats, so there is exactly one
		// WEREWOLF to find, as the posted hint says.
		case FIRST:
        	workList.put(player, Role.VILLAGER);
        	roleCount.put(Role.VICTIM, 1);
			roleCount.put(Role.VILLAGER, 2);
			roleCount.put(Role.WEREWOLF, 1);
			bus.post(" 次回からは、役職ごとの操作の仕方を説明します");
			bus.post(" それではゲームをしてみましょう。ゲームは発言（夜）から始まります。"
					+"[次のステップまで進める(OVER)]を選択して、発言（昼）に移りましょう。"
					+ "その後、再び[次のステップまで進める(OVER)]を選択すれば投票に移ります。\n"
					+ " [投票先の選択(REQUEST_VOTE)]を選択すると、"
					+ "プレイヤーが選択できます。今回は人狼が1人まぎれています。"
					+ "怪しいプレイヤーに投票してみてください");
			bus.post("　投票は、現在生存しているプレイヤーの中から1人をゲームから退場させます\n"
					+ "　退場するプレイヤーは多数決で１人決まります\n"
					+ "何回か繰り返し投票をしても１人に決まらない場合は、"
					+ "多くの票を得ているプレイヤーからランダムに１人が退場します。"
					+ "　誰に投票すればよいかわからないときは、"
					+ "右上の「解析」ボタンを押したときに表示される、"
					+ "[投票先候補(ADVICE_VOTE)]の欄にいるプレイヤーに投票するとよいです");
			bus.post("　夜の発言は他のプレイヤーに公開されません。昼の発言は他のプレイヤーに公開されます。"
					+"\n　とくに発言することがないなら"
					+ "[次のステップまで進める(OVER)]を選択して時間を進めてください。");
			bus.post("　発言の種類は5種類です。\n"
					+ "[信用先(TRUST)]:誰を信じているか(TRUST)、疑っているか(DISTRUST)を発言できます\n"
					+ "[投票先(VOTE)]:誰に投票するか宣言できます。[質問(QUESTION)]:誰かに質問をすることができます。"
					+ "[役職結果の報告(divine,sense,guard,freemason)]:役職の情報を発言します（能力があるときだけ）\n"
					+ "[時間を１つ進める(SKIP)]:発言をせずに１つだけ時間を進めます\n"
					+ "[次のステップまで進める(OVER)]:全プレイヤーの発言が終わるまで時間を進めます");
			description = "　このアプリは「汝は人狼なりや」を１人で遊ぶためのゲームです。"
					+ "村人陣営と人狼陣営に分かれており、人狼を全滅させれば村人の勝ち、"
					+ "できなければ人狼の勝ちというのが基本的なルールです。"
					+ "今回は基本的な操作を説明します\n"
					+ "　このゲームは、発言（夜）→能力の実行→発言（昼）→投票の順で進みます";
			break;

		// 6 seats: 1 VICTIM, 4 VILLAGER including the user, and 1 WEREWOLF.
		case VILLAGER:
        	workList.put(player, Role.VILLAGER);
        	roleCount.put(Role.VICTIM, 1);
			roleCount.put(Role.VILLAGER, 4);
			roleCount.put(Role.WEREWOLF, 1);
			bus.post("　投票の時間では、自分が疑っているプレイヤーに投票しましょう。\n"
					+"　投票先には、破綻しているプレイヤー、占い師から黒判定を出されたプレイヤーが選ばれやすいです。\n"
					+"　そのようなプレイヤーがいないときは、占われていないプレイヤー、"
					+ "発言の時間にたくさんのプレイヤーから疑われていたプレイヤーなどが選ばれやすいです。\n"
					+"　右上の解析ボタンを押すと、コンピュータだったらどこに投票するかなどがわかるので、"
					+ "迷ったら参考にしてください。");
			bus.post("　他のプレイヤーから聞きたい情報があるときは[質問(QUESTION)]を選ぶと、"
					+ "欲しい情報が聞き出せる場合があります。"
					+ "　他のプレイヤーが自分に関係する質問をしている場合には、"
					+ "発言情報のボタンを押すと質問内容が表示されます。"
					+ "　質問への回答になる発言をするか、"
					+ "昼の時間が終了すると質問は自動で消えます。"
					+ "　質問への回答をしなかったプレイヤーが不利になることはありません。"
					+ "\n しかし、回答した方がコンピュータが良い推理をしやすくなります");
			bus.post(" 昼の時間になったら、[信用先(TRUST)]を選択して誰を信じているか、疑っているかを話しましょう。"
					+ "\n コンピュータは、発言量や発言の種類が似ているプレイヤーを信じやすいです。"
					+ "\n 信用してもらいたい場合は、"
					+ "周りの発言に合わせてみるとよいです。"
					+ "\n プレイヤーが過去にどの程度発言をしたかは上部の真ん中にある発言情報のボタンを押すとわかります。"
					+ "各プレイヤーの発言を長押しすると、発言内容の検索もできます。");
			description = "　村人は最も基本的な役職です。村人は夜時間には何もすることがありません。"
					+ "[次のステップまで進める(OVER)]を押して時間を進めましょう。";
			break;
		case SEER:
	    	workList.put(player, Role.SEER);
        	// The VICTIM seat is pinned to a named agent rather than left to assignment. This
        	// gives 4 seats: SEER (the user), VICTIM, VILLAGER and WEREWOLF, so the hint about
        	// checking who the first-day victim is has a fixed answer.
        	workList.put(new WerewolfAgent(new Player("$初日犠牲者", "私", 1),new Personality()), Role.VICTIM);
        	roleCount.put(Role.SEER, 1);
			roleCount.put(Role.VILLAGER, 1);
			roleCount.put(Role.WEREWOLF, 1);
			roleCount.put(Role.VICTIM, 1);
			bus.post(" 占いで出た結果（白か黒か）は、[信用先(TRUST)]とは異なり、必ず正しい情報です。"
					+ "占った結果が黒なら、そのプレイヤーに投票しましょう。"
					+ "占った結果が白なら、それ以外のプレイヤーに投票しましょう。");
			bus.post(" プレイヤーを選択して占い結果を得ると、占い結果を他のプレイヤーに見えない状態で発言します。\n"
					+ "[*** は黒です(*** IS BLACK)]と表示されている場合はそのプレイヤーは人狼です。"
					+ "[*** は白です(*** IS WHITE)]と表示されている場合はそのプレイヤーは人狼ではありません。\n"
					+ "この段階では、他のプレイヤーは自分の占い結果を見れません。"
					+ "他のプレイヤーにも見えるように、"
					+ "昼の時間に[占い結果報告(DIVINE)]を選択して、占い結果を報告してください。");
			bus.post(" [占い先の選択(REQUEST_DIVINE)]を選択すると、"
					+ "現在生存しているプレイヤーから占いたいプレイヤーを選択できます。\n"
					+ " 注意点として、この時点では初日犠牲者が生存しているため、初日犠牲者を占うことが可能です。\n"
					+ " しかし、初日犠牲者は人狼ではないので、占う必要がありません。\n"
					+ " 初日犠牲者が誰かは、上部の左上にある基本情報のボタンを押すと、確認できます。\n"
					+ " 占い師になったときは初日犠牲者が誰か必ず確認しましょう。\n"
					+ " もしも初日犠牲者がランダムと表示されているときは初日犠牲者が誰になるかはわかりません。");
			description = " 占い師は人狼が誰かを探し当てる能力を持っています。"
					+ "[次のステップまで進める(OVER)]を選択し、"
					+ "発言(夜)を終わらせると、能力を実行できます。";
			break;
		// 8 seats: 1 MEDIUM (the user), 1 VICTIM, 1 SEER, 2 WEREWOLF and 3 VILLAGER. A SEER is
		// present so that medium results can be compared with seer claims.
		case MEDIUM:
	    	workList.put(player, Role.MEDIUM);
			roleCount.put(Role.MEDIUM, 1);
			roleCount.put(Role.VICTIM, 1);
			roleCount.put(Role.SEER, 1);
			roleCount.put(Role.WEREWOLF, 2);
			roleCount.put(Role.VILLAGER, 3);
        	bus.post(" 霊能で出た結果は確定の情報です。占い師が出した結果と照らし合わせて嘘を言っているのは誰か推理しましょう。");

        	bus.post(" 霊能者は投票が行われていない初日は何の情報も持っていません。その場合でも自分が霊能者であることだけを報告することが可能です。"
        			+ "その場合も発言(昼)のときに[霊能結果を報告(SENSE)]を選択すればよいです。\n"
        			+ "コンピュータは能力者の言うことは矛盾がない限り信じるため、"
        			+ "潜伏死したときに高確率で乗っ取られます。\n"
        			+ "そのため、初日から[霊能結果を報告(SENSE)]を選択することを勧めます。");

        	bus.post(" 霊能者は他の能力とは異なり能力を実行する対象を指定する必要がありません。"
        			+ "\nそのため自動で能力が発動し、その結果は他のプレイヤーから見えない状態で発言されます。"
        			+ "\n他のプレイヤーに結果を伝えるためには、発言（昼）のときに[霊能結果を報告(SENSE)]を選択して結果を報告してください。");

        	description = " 霊能者は投票で退場したプレイヤーが人狼だったかを知ることができます。"
        			+ "[次のステップまで進める(OVER)]を選択し、発言(夜)を終わらせると、能力が実行されます。";
			break;
		// HUNTER is the only named case with no VICTIM count. Its 6 seats are 1 HUNTER (the user),
		// 1 SEER, 1 WEREWOLF and 3 VILLAGER.
		case HUNTER:
	    	workList.put(player, Role.HUNTER);
			roleCount.put(Role.HUNTER, 1);
			roleCount.put(Role.SEER, 1);
			roleCount.put(Role.WEREWOLF, 1);
			roleCount.put(Role.VILLAGER, 3);
            bus.post("　狩人は[護衛結果報告(GUARD)]を選択することで結果を報告することができます。\n"
            		+ "しかし、狩人をＣＯしてしまうと、人狼に真っ先に襲撃され、占い師や霊能者がすぐに襲撃されてしまう状態になってしまいます。"
            		+ "そのため、狩人は終盤になるまでＣＯしないことを勧めます。");

            bus.post(" [護衛先の選択(REQUEST_GUARD)]を選択すると、自分以外に生存しているプレイヤーから１人護衛したい対象を選択することができます。"
            		+ "\n護衛先は、占い師などの強力な能力をもっているプレイヤーを選択するとよいです");

            description = "　狩人は毎晩人狼の襲撃から一人を守ることができます。\n"
            		+ "[次のステップまで進める(OVER)]を選択し、発言(夜)を終わらせると能力が実行されます。\n"
            		+ "ただし、初日犠牲者が決まっていない初日の夜は護衛することができません。";
			break;

		case FREEMASON:
        	workList.put(player, Role.FREEMASON);
			// Both FREEMASON seats are pinned, the user and one partner, so the user's night-talk
			// partner is a known agent. The total is 1 + 2 + 2 + 4 + 1 = 10 seats.
			WerewolfAgent partner = new WerewolfAgent(new Player("$共有者", "私", 1),new Personality());
        	workList.put(partner, Role.FREEMASON);
			roleCount.put(Role.VICTIM, 1);
			roleCount.put(Role.WEREWOLF, 2);
			roleCount.put(Role.FREEMASON, 2);
			roleCount.put(Role.VILLAGER, 4);
			roleCount.put(Role.SEER, 1);
        	bus.post("　このゲームでは他のプレイヤーに指示をすることはできません。"
        			+ "しかし、信頼度が高いプレイヤーの発言は"
        			+ "他のプレイヤーが影響を受けやすいです。"
        			+ "\n誰かに投票させたいときは、"
        			+ "そのプレイヤーを疑う発言を積極的にすると、"
        			+ "他のプレイヤーも疑うようになり投票されやすくなります。");

        	bus.post(" COすることを希望した場合、COを希望のプレイヤーの名前を発言することができるようになります。"
        			+ "　COすることを希望した場合は、"
        			+ "初日の昼の時間に[共有者CO(FREEMASON)]を選択してください。"
        			+ "しない場合は共有者だと村から認められません。\n"
        			+ " 潜伏することを希望した場合、COを希望したプレイヤーと自分の名前を発言することができるようになります。"
        			+ "潜伏を希望した場合は自分の好きなタイミングで[共有者CO(FREEMASON)]を選択してください。"
        			+ "そうすると、他の共有者が確認のために再度共有者COをします。"
        			+ " 占い師が自分に黒判定を出したときや、自分が吊られそうなときにはCOした方がよいです。\n"
        			+ "　ゲーム中に１度でもCOした場合は、"
        			+ "その後他の共有者がCOしたり、"
        			+ "COせずに退場した場合にはその名前を発言する必要があります。"
        			+ "自分がCOしている状態で[共有者CO(FREEMASON)]が選択できる場合は毎回選択してください。" +
        			"選択しない場合は共有者でも疑われる場合があります。"
        			+ "\n");

			description = "　共有者は複数人いる他の共有者と夜の発言時に発言内容を共有できます。\n"
			        + "夜の時間にできる発言は、村人と同じです。"
					+ "他の共有者に自分の疑い先などを話すことができます。\n"
			        + "共有者は初日に何人COするか、潜伏するかを決定します。"
			        + " [共有者CO数の希望(CO_FREEMASON_NUM)]を選択すると、"
			        + "初日に何人COしたいかを選択できます。"
			        + " 次に[COと潜伏の希望(CO_OR_HIDDEN)]を選択すると、"
			        + "自分が潜伏したいかCOしたいかを選択できます。 "
			        + "ここで全員が希望を言うと、誰がCOするか、"
			        + "潜伏するかが決まります。"
			        + "特に言うことが無ければ[次のステップまで進める(OVER)]で時間を進めてください。";
			break;

		case CAT:
        	// 9 seats: 1 CAT (the user), 1 VICTIM, 2 WEREWOLF, 4 VILLAGER and 1 SEER.
        	workList.put(player, Role.CAT);
			roleCount.put(Role.VICTIM, 1);
			roleCount.put(Role.WEREWOLF, 2);
			roleCount.put(Role.CAT, 1);
			roleCount.put(Role.VILLAGER, 4);
			roleCount.put(Role.SEER, 1);

			bus.post("また、猫又は[猫又CO(CAT)]を選ぶと自分が猫又であることを宣言することができます。" +
					"猫又をCOすると、処刑されにくくなり、[呪い(CURSE)]によって村役職が道連れになることを防ぐことができます。" +
					"しかし、人狼に噛まれて[反撃(COUNTER)]を起こすことができなくなります。" +
					"信頼してもらいたいときや、自分が疑われたとき、騙りが現れたときはCOすると良いです。");
			bus.post("処刑されたときは[呪い(CURSE)]が起こります。"
			        + "生存者の中からランダムに一人を退場させます。"
			        + "[呪い(CURSE)]が起きたときは、処刑された人は猫又であると分かりますが、" +
			        "道連れにされた人の役職は分かりません。");
			description = "猫又は村人陣営の役職です。襲撃または処刑されたときに能力を発動します。"
					+ "襲撃されたときは人狼に[反撃(COUNTER)]を行い、"
					+ "猫又の襲撃に賛成した人狼の中から1人をランダムに退場させます。"
					+ "[反撃(COUNTER)]が起きたときは妖狐が占われたときと同じように"
					+ "どちらが人狼か猫又かは区別をつけることはできません。";
					break;
		case WEREWOLF:
        	workList.put(player, Role.WEREWOLF);
        	// Both WEREWOLF seats are pinned, so the user has a fixed partner for night talk. The
        	// total is 1 SEER + 4 VILLAGER + 2 WEREWOLF + 1 VICTIM = 8 seats.
        	workList.put(new WerewolfAgent(new Player("$人狼", "私", 1),new Personality()), Role.WEREWOLF);
			roleCount.put(Role.SEER, 1);
			roleCount.put(Role.VILLAGER, 4);
			roleCount.put(Role.WEREWOLF, 2);
			roleCount.put(Role.VICTIM, 1);
            bus.post("　襲撃が終わると、役職を騙っている場合は役職の情報を入力できます。\n"
            		+ "　このとき、占い結果で襲撃先に黒を出すと破綻するので襲撃先に黒判定は出さないようにしましょう。");
            bus.post("　発言が終わったら、能力の実行をします。　人狼は夜時間に生存するプレイヤーを一人退場させられます。\n"
            		+ "[襲撃先の選択(REQUEST_ATTACK)]で誰を襲撃したいか選択できます。"
            		+ "退場させたいプレイヤーを選択してください。"
            		+ "襲撃先は多数決で決まります。"
            		+ "ただし、投票数が同数だった場合は、"
            		+ "大きい数字が指定されているプレイヤーが襲撃対象になります。"
            		+ "全員が襲撃先を宣言すると、"
            		+ "多数の人狼から選択されたプレイヤーから一人選ばれ、"
            		+ "[人狼陣営は***を襲撃しました(GWOLF ATTACK ***)]というメッセージが表示されます。"
            		+ "この***がゲームから退場します。"
            		+ "ただし、狩人の護衛がある場合や妖狐を襲撃した場合は退場しません");
            bus.post("投票が終わると、夜の発言ができます。"
            		+ "これは人狼にしか見ることができません。"
            		+ "襲撃先や誰を疑っているか話しましょう。");
            bus.post(" 投票の時間では、味方の人狼にはあまり投票しない方がよいです"
                    + "\n自分が人狼のときは、解析ボタンを押すと仲間のプレイヤーの役職に人狼と表示されるので、"
                    + "投票前に確認してください。");
            bus.post("会話を終了させると、[騙る役職の希望(PRETEND_ROLE)]で占い師、"
            		+ "霊能者を選択したときはその役職の結果を入力できます。\n"
            		+ "ここで入力した結果を、昼の時間に他のプレイヤーに発言できるようになります。"
            		+ "発言(昼)になったら忘れずに結果の報告をしましょう。");
            bus.post(" まず、[騙りのパターンの希望(PRETEND_PATTERN)]で"
            		+ "[占いを騙る人数,霊能を騙る人数,村人を騙る人数]を選択します。\n"
                    + " 上の方にあるものほど、コンピュータが勧める騙り方なので、"
            		+ "希望がないときは上の方にあるものを選んでください。"
            		+ "\n　下の数字はその騙り方をどれだけ強く他の人狼に勧めるかを入力します。\n"
            		+ "　高い数字を選択するほど、他の人狼もその騙り方を選びやすくなります。\n"
                    + " 次に、[騙る役職の希望(PRETEND_ROLE)]で自分が騙りたい役職を2回選択します。"
            		+ "\n　ここで大きな数字を選ぶと、"
            		+ "他の人狼が自分と同じ役職を希望したときに2回目で変更しやすくなります。"
            		+ "\n　このゲーム中、2回目に選択した役職を騙れるようになります。");

			description = " 人狼は村人陣営の敵です。毎晩一人を噛み殺す能力をもっています。\n"
			        + " 人狼同士は夜時間に会話することができます。"
			        + "\n 初日には、役割の分担について相談する必要があります。";
			break;
		case LUNATIC:
        	// 8 seats: 1 LUNATIC (the user), 1 SEER, 4 VILLAGER, 1 WEREWOLF and 1 VICTIM. No wolf
        	// is pinned.
        	workList.put(player, Role.LUNATIC);
			roleCount.put(Role.SEER, 1);
			roleCount.put(Role.VILLAGER, 4);
			roleCount.put(Role.WEREWOLF, 1);
			roleCount.put(Role.LUNATIC, 1);
			roleCount.put(Role.VICTIM, 1);
            bus.post("発言の時間では、他の役職と同じように発言できます。"
            		+ "\n狂人は他の役職とは異なり自分がつられてもよい役職です。"
                    + "\nそのため、疑われるように発言をするとよいでしょう。");
            bus.post("[騙る役職の希望(PRETEND_ROLE)]で占い師、霊能者を選択した場合は、"
            		+ "役職の結果を入力できます。\n"
            		+ "騙りの結果を入力して、昼の時間に報告してください。\n");

			description = " 狂人は人間ですが、人狼陣営の一員です。\n"
			        + " 能力は持たないですが、騙りに出ることで人狼のサポートをします\n"
			        + " 初日のみ[騙る役職の希望(PRETEND_ROLE)]を選択することで、"
			        + "自分が騙りたい役職を選択できます。\n"
			        + "人狼とは異なり、初日なら何回でも修正できます。\n";
			break;
		case FANATIC:
        	workList.put(player, Role.FANATIC);
			// All three wolves are pinned, with third arguments 1, 2 and 3. This is the largest
			// scenario: 1 + 1 + 1 + 5 + 3 + 1 + 1 = 13 seats.
			WerewolfAgent wolf1 = new WerewolfAgent(new Player("$人狼1", "私", 1),new Personality());
        	workList.put(wolf1, Role.WEREWOLF);
        	WerewolfAgent wolf2 = new WerewolfAgent(new Player("$人狼2", "私", 2),new Personality());
        	workList.put(wolf2, Role.WEREWOLF);
        	WerewolfAgent wolf3 = new WerewolfAgent(new Player("$人狼3", "私", 3),new Personality());
        	workList.put(wolf3, Role.WEREWOLF);

			roleCount.put(Role.SEER, 1);
			roleCount.put(Role.MEDIUM, 1);
			roleCount.put(Role.HUNTER, 1);
			roleCount.put(Role.VILLAGER, 5);
			roleCount.put(Role.WEREWOLF, 3);
			roleCount.put(Role.FANATIC, 1);
			roleCount.put(Role.VICTIM, 1);


            bus.post("人狼側は狂信者が誰かや、夜にどのような発言をしているかはわかりません。\n"
            		+ "そのため、騙っているときに正しい結果を報告し続けると、人狼に噛まれる場合があります。\n"
            		+ "できるだけ早く偽の結果を報告することで人狼に自分の存在を教えましょう。");
            bus.post("[騙る役職の希望(PRETEND_ROLE)]で占い師、霊能者を選択した場合は、"
            		+ "役職の結果を入力できます。\n"
            		+ "騙りの結果を入力して、昼の時間に報告してください。"
            		+ "\n狂人とは異なり、人狼が誰かが分かるので、人狼のためになる結果を報告するとよいです。");

			description = " 狂信者は人間ですが、人狼陣営の一員です。\n"
			        + " 狂人とは異なり、人狼の会話を聞くことができます。\n"
			        + " 初日のみ[騙る役職の希望(PRETEND_ROLE)]を選択することで、"
			        + "自分が騙りたい役職を選択できます。\n"
			        + "人狼とは異なり、何回でも修正できます。\n"
			        + "[時間を１つ進める(SKIP)]を利用して人狼の騙り方を確認してから、自分が何を騙るかを決めるとよいでしょう。";
			break;
		case FOX:
        	// 9 seats: 1 FOX (the user), 1 SEER, 4 VILLAGER, 2 WEREWOLF and 1 VICTIM.
        	workList.put(player, Role.FOX);
			roleCount.put(Role.SEER, 1);
			roleCount.put(Role.VILLAGER, 4);
			roleCount.put(Role.WEREWOLF, 2);
			roleCount.put(Role.FOX, 1);
			roleCount.put(Role.VICTIM, 1);
            bus.post("[騙る役職の希望(PRETEND_ROLE)]で占い師、霊能者を選択した場合は、"
            		+ "役職の結果を入力できます。\n"
            		+ "騙りの結果を入力して、昼の時間に報告してください。\n"
                    +"妖狐は占われず、噛まれないところにいる必要があります。\n"
                    +"配役を見て、村人、占い師、霊能者のうち人数が多いものを騙るとよいです。");

			description = " 妖狐は村人陣営にも人狼陣営にも属さない第３陣営です。\n"
			        + " 自分が生存しているときに村人陣営か人狼陣営が勝利条件を満たせば妖狐陣営の勝利になります。\n"
			        + "　妖狐は人狼に襲撃されても退場しません。しかし、占い師に占われると退場してしまいます。" +
					"　他に妖狐が要る場合、夜の時間に他の妖狐と会話をすることができます。";
			break;
		case IMMORALIST:
        	workList.put(player, Role.IMMORALIST);
			// The single FOX seat is pinned to a second agent, so the fox the immoralist follows
			// is fixed. The total is 10 seats.
			WerewolfAgent fox = new WerewolfAgent(new Player("$妖狐", "私", 1),new Personality());
			workList.put(fox, Role.FOX);
			roleCount.put(Role.SEER, 1);
			roleCount.put(Role.VILLAGER, 4);
			roleCount.put(Role.WEREWOLF, 2);
			roleCount.put(Role.FOX, 1);
			roleCount.put(Role.IMMORALIST, 1);
			roleCount.put(Role.VICTIM, 1);
            bus.post("[騙る役職の希望(PRETEND_ROLE)]で占い師、霊能者を選択した場合は、"
            		+ "役職の結果を入力できます。\n"
            		+ "騙りの結果を入力して、昼の時間に報告してください。\n"
            		+ "背徳者は妖狐の代わりに占われたり、噛まれたほうがよいです。\n"
            		+ "妖狐と同じように行動して、妖狐が占いや襲撃の対象になる確率を小さくした方がよいです。");

			description = " 背徳者は妖狐の仲間です。妖狐が生き残ることで勝利することができます。\n"
			        + " 背徳者は妖狐が全員退場すると、一緒に退場します。\n"
			        + "　また、妖狐が誰かを知ることができます。";
					break;
		case VICTIM:
        	// The user is pinned to the only VICTIM seat among 4 (SEER, VILLAGER, WEREWOLF,
        	// VICTIM).
        	workList.put(player, Role.VICTIM);
			roleCount.put(Role.SEER, 1);
			roleCount.put(Role.VILLAGER, 1);
			roleCount.put(Role.WEREWOLF, 1);
			roleCount.put(Role.VICTIM, 1);
            bus.post(" ゲームを開始する前に、初日犠牲者が決まっている場合はそのプレイヤーが赤く表示されます。\n"
            		+ "　確認をして、自分が操作したいプレイヤーに選ばないように注意しましょう。");

            bus.post(" 配役に[初日犠牲者(VICTIM)]が含まれず、[初日犠牲者(VICTIM)]を希望するプレイヤーがいない場合、初日に退場するプレイヤーは人狼が決定します。\n"
            		+ "　人狼の襲撃先が妖狐の場合や狩人が護衛した場合は誰も退場しません。"
            		+ "　ゲーム開始時に誰が初日犠牲者になるかは人狼しかわかりません。");

            bus.post(" 配役に[初日犠牲者(VICTIM)]が含まれず、[初日犠牲者(VICTIM)]を希望するプレイヤーがいる場合、[初日犠牲者(VICTIM)]を希望したプレイヤーが初日に退場します。\n"
            		+ "　ゲーム開始時に誰が初日犠牲者か分かります。"
            		+ " 退場するプレイヤーの役職は、猫又・人狼・妖狐を除く役職からランダムに選ばれます。");

            bus.post(" 配役に[初日犠牲者(VICTIM)]が含まれ、[初日犠牲者(VICTIM)]を希望するプレイヤーがいない場合、ランダムに初日犠牲者が選ばれます。\n"
            		+ "　ゲーム開始時に初日犠牲者が誰かわかりません。\n"
            		+ " 退場するプレイヤーの役職はVICTIMで確定します。");

            bus.post(" 配役に[初日犠牲者(VICTIM)]が含まれ、[初日犠牲者(VICTIM)]を希望するプレイヤーがいる場合、VICTIMを希望したプレイヤーが初日に退場します。\n"
            		+ "　ゲーム開始時に誰が初日犠牲者か分かります。\n"
            		+ " 退場するプレイヤーの役職はVICTIMで確定します。");

			description = " 初日犠牲者は初日に必ず襲撃される、ゲームに参加できないプレイヤーです。\n"
		        + " このアプリでは、配役に[初日犠牲者(VICTIM)]がいるかと、役職を割り当てるときに[初日犠牲者(VICTIM)]を希望したプレイヤーがいるかで、初日犠牲者の決定方法が変わります。";
			break;

		// Reached for any TutorialRole value that has no case above. The user is not pinned here,
		// and workList is resized to 4, the same as 3 VILLAGER + 1 WEREWOLF, before the general
		// resize after the switch.
		default:
        	roleCount.put(Role.VILLAGER, 3);
			roleCount.put(Role.WEREWOLF, 1);
        	GuestNames.resizeList(workList, 4);
        	bus.post("エラー");
        	description = "定義されていないシナリオが選択されました";
			break;
		}

    	// Posted after every hint from the chosen case, so the description is the last message
    	// queued for this tutorial.
    	bus.post(description);

    	game.setChatTitle("チュートリアル");
		// The counts are validated before getPlayerCount is read, so the resize below sees the
		// game only after this scenario's table has been passed in. For SEER, for example,
		// workList holds 2 pinned agents while roleCount adds up to 4.
		game.validateRoleCounts(roleCount);
		GuestNames.resizeList(workList, game.getPlayerCount());
        // Pins are handed over before assignRoles runs, so the roles chosen in the switch can be
        // applied when the remaining seats are filled.
        game.setPlayerRoles(workList);
        game.assignRoles();
        game.setMyPlayer(0);
        // The talk screen opens only after roles are assigned and the user's seat is set, so it
        // starts with the tutorial game already configured.
        openActivity(TalkActivity.class);
	}
}
