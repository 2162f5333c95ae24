/*
 * Collects digit key presses into a shared static buffer and compares it with fixed six-digit
 * codes that toggle debug flags or run debug actions, printing each result to the console.
 * recordDigitKey only appends to input, and handleCheatCodes reads it, empties it and tests it
 * through matchesCode. Only "121311" is checked while cheatMode is off, and every other code is
 * checked only after it has been switched on. A successful match empties the buffer, so in one
 * call of handleCheatCodes at most one code can fire.
 */
package unnamed;

/**
 * 秘籍系统：数字键缓冲后与预设代码匹配，执行对应调试操作（无敌、金币、物品、存档等）。
 */
public final class CheatCodes {
    /** 无敌 */
    public static boolean invincible = false;
    /** 为 true 时关闭教学模式判断 */
    public static boolean teachingMode = false;
    /** 秘籍模式，开启后其余秘籍代码才生效 */
    public static boolean cheatMode = false;
    /** 屏蔽短信 */
    public static boolean blockSms = false;

    /**
     * Digits typed so far. It is emptied by NUM_0, by any successful match, whenever the menu mode
     * is not 1, and when it grows longer than the code being compared.
     */
    public static String input = "";

    /** 数字键按下时追加到 input 字符串，供 handleCheatCodes 匹配。 */
    public static void recordDigitKey() {
        // NUM_1 to NUM_9 append the digits 1 to 9. Because of the else-if chain, at most one digit
        // is appended per call, and the lowest pressed digit wins.
        if (KeyFlags.isPressed(KeyFlags.NUM_1)) {
            input = new StringBuffer().append(input).append(1).toString();
        } else if (KeyFlags.isPressed(KeyFlags.NUM_2)) {
            input = new StringBuffer().append(input).append(2).toString();
        } else if (KeyFlags.isPressed(KeyFlags.NUM_3)) {
            input = new StringBuffer().append(input).append(3).toString();
        } else if (KeyFlags.isPressed(KeyFlags.NUM_4)) {
            input = new StringBuffer().append(input).append(4).toString();
        } else if (KeyFlags.isPressed(KeyFlags.NUM_5)) {
            input = new StringBuffer().append(input).append(5).toString();
        } else if (KeyFlags.isPressed(KeyFlags.NUM_6)) {
            input = new StringBuffer().append(input).append(6).toString();
        } else if (KeyFlags.isPressed(KeyFlags.NUM_7)) {
            input = new StringBuffer().append(input).append(7).toString();
        } else if (KeyFlags.isPressed(KeyFlags.NUM_8)) {
            input = new StringBuffer().append(input).append(8).toString();
        } else if (KeyFlags.isPressed(KeyFlags.NUM_9)) {
            input = new StringBuffer().append(input).append(9).toString();
        }
    }

    /** 判断 typed 是否与 code 匹配；模式不为 1 或输入超长时清空输入。 */
    private static boolean matchesCode(String typed, String code) {
        // Outside menu mode 1 the buffer is discarded on every check, so digits pressed elsewhere
        // never build up into a code.
        if (GameMenu.getMode() != 1) {
            input = "";
            return false;
        }
        // The length test reads the field input rather than typed, and every caller passes input,
        // so the two agree. All codes are six digits, so a seventh digit empties the whole buffer:
        // "1213114" is dropped along with its last digit, and typing starts again from nothing.
        if (input.length() > code.length()) {
            input = "";
            System.out.println("输入错误，重新输入");
            return false;
        }
        // The input is reached only when it is no longer than the code, so a partial prefix such
        // as "1213" stays in the buffer and waits for more digits.
        if (typed.equals(code)) {
            input = "";
            return true;
        }
        return false;
    }

    /** 按清除键清空输入；“121311”切换秘籍模式，秘籍模式下再匹配其余代码。 */
    public static void handleCheatCodes() {
        // This is tested before any code, so a 0 press discards the buffer before it can match.
        if (KeyFlags.isPressed(KeyFlags.NUM_0)) {
            input = "";
            System.out.println("以清除秘籍按键，重新输入");
            System.out.println("");
        }

        // This toggle is tested whatever cheatMode holds, and it is the only way to make the codes
        // below reachable.
        if (matchesCode(input, "121311")) {
            System.out.println("***************秘籍***************");
            // Leaving cheat mode clears invincible, teachingMode and blockSms.
            if (cheatMode) {
                cheatMode = !cheatMode;
                invincible = false;
                teachingMode = false;
                blockSms = false;
                System.out.println("关闭秘籍模式");
                System.out.println("相关开启秘籍已关闭");
            } else {
                cheatMode = true;
                System.out.println("*******开启秘籍模式 对应代码*******");
                System.out.println("“121311”;//开启关闭秘籍模式");
                System.out.println("“123321”;//查看各种调试信息(脚本号 任务 地图号 飞行 屏蔽。。。)");
                System.out.println("“232323”;//开启关闭无敌");
                System.out.println("“111111”;//查看场景掉落物品");
                System.out.println("“222222”;//加10000金币");
                System.out.println("“333333”;//获得全物品装备（不包括事件物品）");
                System.out.println("“112233”;//随时存档(非正常存档可能会导致脚本错乱)");
                System.out.println("“111112”;//开启关闭教学模式判断");
            }
            System.out.println("");
        }
        // A matching code empties input, so once one block below fires, the later checks in this
        // call compare an empty string and fail.
        if (cheatMode) {
            if (matchesCode(input, "123321")) {
                System.out.println("***************秘籍***************");
                // Prints systemValues[0] to [8] as the main-story values, then index 20
                // separately.
                for (int i = 0; i < 9; i++) {
                    System.out.println(new StringBuffer().append("主线[").append(i).append("]剧情号===>").append(EventManager.systemValues[i]).toString());
                }
                System.out.println(new StringBuffer().append("当前地图号===>").append(GameScreen.game.mainScene.startMapPath).toString());
                System.out.println(new StringBuffer().append("任务[20]===").append(EventManager.systemValues[20]).toString());
                System.out.println(new StringBuffer().append("是否买了飞行isBuy[1](1为买过)===").append(ShopMenu.purchaseFlags[1]).toString());
                System.out.println(new StringBuffer().append("是否能发短信debugSms(true为能发)===").append(false).toString());
                System.out.println(new StringBuffer().append("是否在教学中===").append(GameMenu.canSaveGame()).toString());
                System.out.println(new StringBuffer().append("是否让精灵飞行===").append(Battle.player.canUseSkill).toString());
                System.out.println(new StringBuffer().append("精灵是否在飞行中===").append(Battle.player.flying).toString());
                System.out.println(new StringBuffer().append("是否屏蔽战斗(0为屏蔽)===").append(GameMenu.combatEnabled).toString());
                System.out.println("");
            }
            if (matchesCode(input, "232323")) {
                System.out.println("***************秘籍***************");
                if (invincible) {
                    invincible = !invincible;
                    System.out.println("关闭无敌");
                } else {
                    invincible = true;
                    System.out.println("开启无敌");
                }
                System.out.println("");
            }
            if (matchesCode(input, "111111")) {
                // collectDropIds is called first so that dropIds is filled for the current scene
                // before it is listed. Entries equal to 0 are not printed.
                GameScreen.game.mainScene.collectDropIds();
                System.out.println("***************秘籍***************");
                for (int i = 0; i < GameScreen.game.mainScene.dropIds.length; i++) {
                    int itemId = GameScreen.game.mainScene.dropIds[i];
                    if (itemId != 0) {
                        String itemName = ActionTable.getItemName(itemId);
                        System.out.println(new StringBuffer().append("当前场景掉落物品====>").append(itemName).toString());
                    }
                }
                System.out.println("");
            }
            if (matchesCode(input, "222222")) {
                System.out.println("***************秘籍***************");
                Battle.player.setProperty(false, true, 11, 10000);
                System.out.println("**********已添加10000金币**********");
                System.out.println("");
            }
            if (matchesCode(input, "333333")) {
                System.out.println("***************秘籍***************");
                // Ids 0 to 18 get 10 each. Ids 205 to 217 and 163 to 204 get 1 each, as does every
                // id in weaponIds.
                for (int i = 0; i < 19; i++) {
                    Battle.player.addItem(i, 10, true);
                    String itemName = ActionTable.getItemName(i);
                    System.out.println(new StringBuffer().append("已获得材料==>").append(itemName).append("10个").toString());
                }
                System.out.println("");
                for (int i = 205; i < 218; i++) {
                    Battle.player.addItem(i, 1, true);
                    String itemName = ActionTable.getItemName(i);
                    System.out.println(new StringBuffer().append("已获得徽章==>").append(itemName).append("10个").toString());
                }
                System.out.println("");

                for (int i = 163; i < 205; i++) {
                    Battle.player.addItem(i, 1, true);
                    String itemName = ActionTable.getItemName(i);
                    System.out.println(new StringBuffer().append("已获得防具==>").append(itemName).append("1件").toString());
                }
                System.out.println("");
                // Weapon ids are read from mainScene.weaponIds rather than from a fixed id range
                // like the loops above.
                for (int i = 0; i < GameScreen.game.mainScene.weaponIds.length; i++) {
                    Battle.player.addItem(GameScreen.game.mainScene.weaponIds[i], 1, true);
                    String itemName = ActionTable.getItemName(GameScreen.game.mainScene.weaponIds[i]);
                    System.out.println(new StringBuffer().append("已获得武器==>").append(itemName).append("1把").toString());
                }
                System.out.println("已获得全物品装备（不包括事件物品）");
            }
            if (matchesCode(input, "112233")) {
                System.out.println("***************秘籍***************");
                // After this switch to mode 25, matchesCode empties input on every call, so no
                // further code can match until the menu returns to mode 1.
                GameMenu.setMode((byte) 25);
                GameMenu.background.setAction(18, 0);
                System.out.println("***(非正常存档可能会导致脚本错乱)***");
                System.out.println("");
            }
            if (matchesCode(input, "111112")) {
                System.out.println("***************秘籍***************");
                if (teachingMode) {
                    teachingMode = !teachingMode;
                    System.out.println("开启教学模式判断");
                } else {
                    teachingMode = true;
                    System.out.println("关闭教学模式判断");
                }
                System.out.println("");
            }
            // blockSms is also cleared when "121311" switches cheat mode off.
            if (matchesCode(input, "111113")) {
                System.out.println("***************秘籍***************");
                if (blockSms) {
                    blockSms = !blockSms;
                    System.out.println("关闭屏蔽短信");
                } else {
                    blockSms = true;
                    System.out.println("开启屏蔽短信");
                }
                System.out.println("");
            }
        }
    }

}
