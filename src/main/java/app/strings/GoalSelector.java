package app.strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a mob's goals: each tick the running goals that may no longer go on are stopped, and waiting goals
 * start when no running goal of a lower priority number uses the same control bits.
 */
public class GoalSelector {
   private final List<Entry> entries = new ArrayList<>();
   private final List<Entry> running = new ArrayList<>();
   private int tickCount;

   public void addGoal(int priority, Goal2 goal) {
      this.entries.add(new Entry(priority, goal));
   }

   public void addTask(int priority, Goal2 goal) {
      this.addGoal(priority, goal);
   }

   public void add(int priority, Goal2 goal) {
      this.addGoal(priority, goal);
   }

   public void removeGoal(Goal2 goal) {
      Iterator<Entry> iterator = this.entries.iterator();
      while (iterator.hasNext()) {
         Entry entry = iterator.next();
         if (entry.goal == goal) {
            if (this.running.remove(entry)) {
               entry.goal.clearTarget();
            }
            iterator.remove();
         }
      }
   }

   public void removeTask(Goal2 goal) {
      this.removeGoal(goal);
   }

   /** Whether the goal is running now. */
   public boolean isActive(Goal2 goal) {
      for (Entry entry : this.running) {
         if (entry.goal == goal) {
            return true;
         }
      }
      return false;
   }

   public void onUpdateTasks() {
      if (this.tickCount++ % 3 == 0) {
         for (Entry entry : this.entries) {
            boolean active = this.running.contains(entry);
            if (active) {
               if (this.canUse(entry) && entry.goal.canContinue()) {
                  continue;
               }
               entry.goal.clearTarget();
               this.running.remove(entry);
            }
            if (this.canUse(entry) && entry.goal.findTarget()) {
               entry.goal.start();
               this.running.add(entry);
            }
         }
      } else {
         Iterator<Entry> iterator = this.running.iterator();
         while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (!entry.goal.canContinue()) {
               entry.goal.clearTarget();
               iterator.remove();
            }
         }
      }
      for (Entry entry : this.running) {
         entry.goal.tick();
      }
   }

   /** A goal may run when every running goal that shares its bits has a higher priority number and may be interrupted. */
   private boolean canUse(Entry entry) {
      for (Entry other : this.entries) {
         if (other == entry || !this.running.contains(other)) {
            continue;
         }
         boolean shared = (entry.goal.getPriority() & other.goal.getPriority()) != 0;
         if (entry.priority >= other.priority) {
            if (shared) {
               return false;
            }
         } else if (shared && !other.goal.isInterruptible()) {
            return false;
         }
      }
      return true;
   }

   private static class Entry {
      final int priority;
      final Goal2 goal;

      Entry(int priority, Goal2 goal) {
         this.priority = priority;
         this.goal = goal;
      }
   }
}
