package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;

/**
 * Combines two single entries of the same item into one new entry whose level is what both had left, plus a bonus.
 */
public class ChainSolver implements Candidate{
	private static final long siteKey=Bootstrap3.create(0xc6a2050f8f706eb9L^0xb9f8a491d4b82713L, 0x9c74c98d2b2543aeL^0x9fb2a8422702a202L, MethodHandles.lookup().lookupClass()).scale(0xa55c1dd8f831ab3dL^0xa55c9c765766fcecL);

@Override public boolean accepts(ActionList c, World ds) {
long tracer=ChainSolver.siteKey^0xefe4281935a38a88L^0xefe40e99138fad4dL;
ArrayList<ItemStack> stacks=Lists.newArrayList();
for (int i=365161321^365161321;i<c.getSize();++i) {
	ItemStack s=c.getSlot(i);
	if (s==null)continue;
	stacks.add(s);
	if (stacks.size()>(-1231756155^-1231756156)) {
		ItemStack s2=stacks.get(400^400);
		// Each later non-null stack must be the same Item instance as the first, both single
		// items, and the first item must be damageable. Any mismatch rejects at once.
		if (s.getItem()!=s2.getItem()||s2.count!=(1878783871^1878783870)||s.count!=(0x28D43DD9^0x28D43DD8)||!s2.getItem().isDone()) {
			return (0x5AB17B6F^0x5AB17B6F)!=0;
		}
	}
}
// Exactly two non-null stacks are needed; empty slots between them are ignored.
return stacks.size()==(3245304^3245306)&&(556046^556047)!=0;
}

@Override public ItemStack[] getEntries(ActionList c) {
long tracer=ChainSolver.siteKey^0x63b44f335bc53df4L^0x63b46481e6468765L;
ItemStack[] res=new ItemStack[c.getSize()];
for (int i=170988757^170988757;i<res.length;++i) {
	ItemStack s=c.getSlot(i);
	// The result keeps slot positions, and slots without a parent item stay null.
	if (s!=null&&s.getItem().hasParent())res[i]=new ItemStack(s.getItem().getParent());
}
return res;
}

@Override public int getPriority() {
return 519326253^519326249;
}

@Override public ItemStack getEntry(ActionList l) {
long tracer=ChainSolver.siteKey^0x4f0bf45f3488c395L^0x4f0b9f85b23e8ca7L;
int f=Flags.flowState();
ArrayList<ItemStack> stacks=Lists.newArrayList();
for (int i=1278909830^1278909830;i<l.getSize();++i) {
	ItemStack s=l.getSlot(i);
	if (s==null)continue;
	stacks.add(s);
	if (stacks.size()>(1192817417^1192817416)) {
		ItemStack s2=stacks.get(-682894420^-682894420);
		if (s.getItem()!=s2.getItem()||s2.count!=(0x940C0E3B^0x940C0E3A)||s.count!=(0x940C0E3B^0x940C0E3A)||!s2.getItem().isDone())return null;
	}
}
if (stacks.size()!=(550320704^550320706))return null;
ItemStack first=stacks.get(-455938629^-455938629);
ItemStack second=stacks.get(-1894428712^-1894428711);
if (first.getItem()!=second.getItem()||first.count!=(-1232644796^-1232644795)||second.count!=(-1013161259^-1013161260)||!first.getItem().isDone())return null;
Item i1=first.getItem();
int dif=i1.getLevel()-first.getDamage();
dif+=i1.getLevel()-second.getDamage();
// bonus of a twentieth of the full level
dif+=i1.getLevel()*(-206655122^-206655125)/(1790521037^1790521001);
// Level 100 with damages 70 and 80 gives 30+20+5=55, so startLevel is 45.
int startLevel=i1.getLevel()-dif;
// Clamped when the leftovers plus the bonus exceed the full level.
if (startLevel<0)startLevel=290561190^290561190;
return new ItemStack(first.getItem(),-426446387^-426446388,startLevel);
}

@Override public ItemStack getDefaultEntry() {
return null;
}

}
