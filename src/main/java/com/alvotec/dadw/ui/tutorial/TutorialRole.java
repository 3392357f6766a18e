package com.alvotec.dadw.ui.tutorial;

/**
 * チュートリアルで表示される項目の種類を定義する。
 */
public enum TutorialRole {
    /**
     * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every later
     * one.
     */
    FIRST, // ゲームの説明
    VILLAGER, // 村人
    SEER, // 占い師
    MEDIUM, // 霊媒師
    HUNTER, // 狩人
    FREEMASON, // 共有者
    CAT, // 猫又
    WEREWOLF, // 人狼
    LUNATIC, // 狂人
    FANATIC, // 狂信者
    FOX, // 妖狐
    IMMORALIST, // 背徳者
    VICTIM // 襲撃された人
}
