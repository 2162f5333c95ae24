package unnamed;

/** J1/J2: the start and the activation gate, played inside the game. */
public final class GateScript {
   private GateScript() {
   }

   public static void unpaidStays() {
      Phone.waitForState(7, 10000);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.SOFT_LEFT);
      Phone.sleep(300);
      Phone.check(Phone.state() == 7, "an unpaid answer left the pay screen");
      Phone.check(ShopMenu.purchaseFlags[0] == 0, "an unpaid answer set the activation flag");
   }

   public static void paidGoesOnAndIsRemembered() {
      Phone.waitForState(7, 10000);
      PayDialog.answersPaid = true;
      Phone.press(Phone.FIRE);
      Phone.waitForState(5, 3000);
      ShopMenu.purchaseFlags[0] = 0;
      ShopMenu.loadRecord();
      Phone.check(ShopMenu.purchaseFlags[0] == 1, "the activation was not kept in ShopMenu's store");
   }

   /** Right soft on the pay screen ends the MIDlet (the test then asks the emulator what runs). */
   public static void rightSoftQuits() {
      Phone.waitForState(7, 10000);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.sleep(1000);
   }
}
