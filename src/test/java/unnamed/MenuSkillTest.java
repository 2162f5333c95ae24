/*
 * Each test hands GameSession.play a script class name and a method name; NAME_ASCENDING ordering
 * runs the j27 active-skill script before j28's passive one.
 */
package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J27 active skills and J28 passive skills. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuSkillTest {
   @Test
   public void j27_upgradeAndBindAnActiveSkill() throws Throwable {
      GameSession.play("MenuScript", "skills");
   }

   @Test
   public void j28_upgradeAPassiveSkill() throws Throwable {
      GameSession.play("MenuScript", "passive");
   }
}
