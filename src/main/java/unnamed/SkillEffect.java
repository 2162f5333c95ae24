/*
 * Represents one cast magic effect. The constructor reads the spell's data row, chooses the
 * animation file from its animation id and places the animation at the given point. applyTo
 * hit-tests that animation against a target. On a hit it loads attack and defense figures,
 * adjusted by the caster's and target's buff and debuff slots, into the target's combatStats, and
 * then evaluates the spell's formula into m_Damage.
 */
package unnamed;

public final class SkillEffect {
	public byte m_Height;
	public int castByPlayer;
	public int m_LastFrame;

	public int m_Damage;
	public AniPlayer m_AniPlayer = null;
	public Actor m_Caster;
	public int m_MagicIndex;
	public int m_LastAction;

	public SkillEffect(int castByPlayer, int magicIndex, int action, int flip, int mark, int anchor, Actor caster)
	{
		short data[] = ActionTable.getActiveMagic(magicIndex);
		String aniName = null;
		byte type = 0;
		// Slot 4 of the spell row selects the animation file; any id not listed falls back to the
		// default file.
		short animId = data[4];
		
		System.out.println(new StringBuffer().append("magicindex===").append(magicIndex).toString());
		System.out.println(new StringBuffer().append("anindex===").append(animId).toString());
		
		switch(animId)
		{
		case 1:
			aniName = "hero_xuanzhuan.ani";
			break;
		
		case 2:
			aniName = "hero_texiao1.ani";
			break;
			
		case 3:
			aniName = "hero_magic1.ani";
			break;
			
		case 4:
			aniName = "magic_10.ani";
			break;
			
		case 5:
			aniName = "magic_3.ani";
			break;
			
		case 14:
			aniName = "magic_10.ani";
			break;
			
		case 65:
			aniName = "magic_3.ani";
			break;
			
		case 10:
			aniName = "boss-js-texiao3.ani";
			break;
			
		case 11:
			aniName = "boss-js-texiao4.ani";
			break;
			
		case 13:
			aniName = "boss-sms-texiao-1-03.ani";
			break;
			
		case 12:
			aniName = "boss-deity-tx-2.ani";
			break;
			
		default:
			aniName = "boss-js-texiao4.ani";
			break;
		}
		
		m_AniPlayer = AniPlayer.create(aniName, type);
		
		// Indexes 2 and 3 also reset GameMenu.hudVisible and set GameMap.hideOverlay.
		if (animId == 2 || animId == 3) 
		{
			GameMenu.hudVisible = 0;
			GameMap.hideOverlay = true;
		}
		
		// These indexes always use action 0 and ignore action.
		if (animId == 5 || animId == 3 || animId == 2 || animId == 1) 
		{
			m_AniPlayer.setAction(0, flip);
		}
		else
		{
			m_AniPlayer.setAction(action, flip);
		}
		
		m_AniPlayer.x = mark;
		m_AniPlayer.y = anchor;
		m_Caster = caster;
		this.castByPlayer=castByPlayer;
		m_MagicIndex = magicIndex;
	}

	public final boolean applyTo(Actor target) 
	{
		if (m_Caster.equals(target)) return false;
		if (target == null) return false;
		// The caster is never hit by its own effect, and a miss leaves m_Damage unchanged.
		if(!Display.hitTest(m_AniPlayer, 4, false, target.sprite, 3, true)) return false;
		
		short data[] = ActionTable.getActiveMagic(m_MagicIndex);
		// Records the animation action and frame at the moment of the hit.
		m_LastAction = m_AniPlayer.getActionIndex();
		m_LastFrame = m_AniPlayer.getFrame();
		
		int[] bonus=new  int[2];
		int flatBonus=0;

		for (int i=0; i < m_Caster.buffSlots.length; i++) 
		{
			if (m_Caster.buffSlots[i][1] != -1) 
			{
				short[] casterBuff = ActionTable.getEffectData(m_Caster.buffSlots[i][1]);
				
				// A modifier whose magnitude lies strictly between 10000 and 20000 is flat: 10050
				// adds 50, and -10050 adds -50 because Java's remainder keeps the dividend's sign.
				// Any other value is a percentage of the caster's property 4; with a property of
				// 200, a value of 30 adds 60.
				if(Math.abs(casterBuff[2])>10000&&Math.abs(casterBuff[2])<20000)
				{
					flatBonus += casterBuff[2]%10000;
					System.out.println(new StringBuffer().append("tmp ==== ").append(flatBonus).toString());
				}
				else
				{
					// Reducing modulo 20000 makes 20030 act like 30 percent.
					bonus[0] += m_Caster.getProperty(4, false) * (casterBuff[2]%20000) / 100;
					System.out.println(new StringBuffer().append("property[0] ==== ").append(bonus[0]).toString());
				}
			}
		}
		
		bonus[0]+= flatBonus;
		flatBonus = 0;

		for (int i=0; i < m_Caster.debuffSlots.length; i++) 
		{
			if (m_Caster.debuffSlots[i][1] != -1) 
			{
				short[] casterDebuff = ActionTable.getEffectData(m_Caster.debuffSlots[i][1]);
				if(Math.abs(casterDebuff[2])>10000&&Math.abs(casterDebuff[2])<20000)
				{
					flatBonus += casterDebuff[2]%10000;
					System.out.println(new StringBuffer().append("tmp ==111== ").append(flatBonus).toString());
				}
				else
				{
					bonus[0] += m_Caster.getProperty(4, false) * (casterDebuff[2]%20000) / 100;
					System.out.println(new StringBuffer().append("property[0] ==1111== ").append(bonus[0]).toString());
				}
			}
		}

		bonus[0] += flatBonus;
		flatBonus = 0;

		
		for (int i=0; i < target.buffSlots.length; i++) 
		{
			if (target.buffSlots[i][1] != -1) 
			{
				short[] targetBuff = ActionTable.getEffectData(target.buffSlots[i][1]);
				// The target's modifiers use slot 3 instead of slot 2 and scale the target's
				// property 5 into bonus[1].
				if(Math.abs(targetBuff[3])>10000&&Math.abs(targetBuff[3])<20000)
				{
					flatBonus += targetBuff[3]%10000;
				}
				else
				{
					 
					bonus[1] += target.getProperty(5, false) * (targetBuff[3]%20000) / 100;
				}
			}
		}
		
		bonus[1] += flatBonus;
		flatBonus = 0;

		for (int i=0; i < target.debuffSlots.length; i++) 
		{
			if (target.debuffSlots[i][1] != -1) 
			{
				short[] targetDebuff = ActionTable.getEffectData(target.debuffSlots[i][1]);
				
				if(Math.abs(targetDebuff[3])>10000&&Math.abs(targetDebuff[3])<20000)
				{
					flatBonus += targetDebuff[3]%10000;
				}
				else
				{
					 
					bonus[1] += target.getProperty(5, false) * (targetDebuff[3]%20000) / 100;
				}
			}
		}
		
		bonus[1] += flatBonus;

		// combatStats slots 1 to 4 are filled with attack, defense, the spell's slot-1 value and
		// its slot-5 value; the formula later reads them from there.
		target.combatStats[1] = m_Caster.getProperty(4, false) + bonus[0];
		target.combatStats[2] = target.getProperty(5, false) + bonus[1];
		target.combatStats[3] = data[1];
		target.combatStats[4] = data[5];
		
		System.out.println(new StringBuffer().append("target.m_FormulaValue[1]==魔攻==")
						.append(target.combatStats[1])
						.append("   property[0]===")
						.append(bonus[0])
						.toString());
		System.out.println(new StringBuffer().append("target.m_FormulaValue[2]==魔防==")
						.append(target.combatStats[2])
						.toString());
		System.out.println(new StringBuffer().append("target.m_FormulaValue[3]==伤害==")
						.append(target.combatStats[3])
						.toString());
		System.out.println(new StringBuffer().append("target.m_FormulaValue[4]==倍率==")
						.append(target.combatStats[4])
						.toString());
		
	
		Display.log(new StringBuffer().append("111111111111==========").append((target.combatStats[1] - target.combatStats[2]) * target.combatStats[4] + target.combatStats[3]).toString());
		// A spell with no formula still counts as a hit but leaves m_Damage unchanged.
		if(data[0] == -1)
		{
			return true;
		}
		System.out.println(new StringBuffer().append("GameRes.GetFormula(data[0])====").append(ActionTable.getFormula(data[0])).toString());
		m_Damage =  Display.calcDamage(ActionTable.getFormula(data[0]), target.combatStats);
		
		Display.log(new StringBuffer().append("a:").append(m_Damage).toString());
		// Damage is raised to at least 1 before the random bonus is applied.
		if (m_Damage <= 0) m_Damage = 1;
		
		
		// Adds a random 1 to 10 percent, truncated: 50 with a roll of 7 becomes 50 + 350 / 100 =
		// 53.
		m_Damage += m_Damage * Display.random(1, 10) / 100;
		Display.log(new StringBuffer().append("b:").append(m_Damage).toString());

		return true;
	}
}
