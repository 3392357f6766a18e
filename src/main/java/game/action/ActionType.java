/*
 * Kinds of statements and GM messages; GameAction factories tag each action with one, and
 * ActionLog filters by it.
 */
package game.action;

/**
 * ゲーム中のプレイヤーの行動や発言の種類
 */
public enum ActionType {

    PRETENDNUM,
    PRETENDROLE,
    FREEMASONNUM,
    FREEMASONLIE,
    SEERDIVINE,
    MEDIUMSENSE,
    HUNTERGUARD,
    COFREEMASON,
    COCAT,
    REQUEST,
    QUESTION,
    SKIP, //パス
    OVER, //ターン終了
    TRUST, //信頼・不信
    GMINFO,
    ATTACK,
    VOTE,
    ERROR,
    FREE,
    VOTEINFO,
    GAMEINFO,
    NONE
}
