/*
 * Drives a mob to chase and melee-attack its current attack target. findTarget accepts a living
 * target, optionally one of a required class, and stores a navigator path to it; start hands that
 * path to the navigator and resets the repath countdown, so findTarget must run first. canContinue
 * keeps the goal alive while the target lives and, depending on sprint, either while navigation is
 * unfinished or while the target is within range. Each tick faces the target, repaths on a
 * randomized countdown that grows with distance and with failed pathing, and attacks once the
 * target is within reach and the attack cooldown in repathTimer has run out.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class GoalWander extends Goal2 {
   /**
    * The mob this goal steers; its navigator, look helper, sensing, random source and attack call
    * are all reached through it.
    */
   protected Mob agent;
   public static boolean assertionsDisabled;
   /**
    * Path computed by findTarget and consumed by start; it stays null when findTarget fails to
    * find a route.
    */
   Path path;
   /**
    * Counts down by one each tick, never below zero, and blocks the attack while positive; it is
    * reset to 20 after each attack, so this is the attack cooldown rather than a path timer.
    */
   int repathTimer;
   /**
    * savedX, savedY and savedZ hold the target position recorded at the last repath; while all
    * three are zero the next due repath happens unconditionally.
    */
   private double savedX;
   private static final long seed = Bootstrap3.create(0xfd76fcb4da271f98L ^
         0x958e764e665bc695L,
         0xdade4b38a4e26305L ^ 0xe3009a1c3abc4a62L, MethodHandles.lookup().lookupClass())
                .scale(0xf730b2f044a9a600L ^
                      0xf7306472a77b6ca4L);
   World world;
   private double savedZ;
   /**
    * Ticks left before the next repath; start sets it to zero, each tick decrements it first, and
    * a repath sets it to 4 to 10 plus distance and failure penalties.
    */
   private int ticks;
   private double savedY;
   double speed;
   /**
    * When true the goal ignores line of sight before repathing and canContinue checks range
    * instead of navigation progress.
    */
   boolean sprint;
   /**
    * Optional class filter on the target; null accepts any living target.
    */
   Class requiredType;

   /**
    * Gives the navigator the path that findTarget stored, at this goal's speed, and zeroes ticks
    * so the first tick after starting is eligible to repath.
    */
   @Override
   public void start() {
      this.agent.getNavigator().setPath(this.path, this.speed);
      // The XOR of a value with itself is zero.
      this.ticks = 0xa02b8597 ^ 0xa02b8597;
   }

   /**
    * Returns true only when there is a live attack target that passes the class filter and the
    * navigator can build a path to it; that path is kept in this.path for start. Every rejection
    * returns false without touching this.path.
    */
   @Override
   public boolean findTarget() {
      long key = seed ^
            (0x41222ef871ff1268L ^ 0x4122302bbe5f3be5L);
      LivingEntity target = this.agent.getAttackTarget();
      try {
         // A value XORed with itself is 0, so this and the later matching returns yield false.
         if (target == null)
            return (int) ((long) 0x7ddfa9ed ^
                  0x7ddfa9ed) != 0;
      } catch (PayloadException failure) {
         throw rethrow(failure);
      }
      try {
         if (!target.isAlive())
            return (int) ((long) 0xfaa5d6bf ^
                  0xfaa5d6bf) != 0;
      } catch (PayloadException failure) {
         throw rethrow(failure);
      }

      // Leaves this block to the path step when no class filter is set or the target's class is
      // the filter class or a subclass; otherwise execution reaches the return below and the goal
      // refuses the target.
      typeChecked: {
         PayloadException failure;
         try {
            if (this.requiredType == null)
               break typeChecked;
            if (this.requiredType
                  .isAssignableFrom(target.getClass()))
               break typeChecked;
         } catch (PayloadException failure1) {
            try {
               throw rethrow(failure1);
            } catch (PayloadException failure2) {
               failure = failure2;
               throw rethrow(failure);
            }
         }

         // Type mismatch: returns false.
         try {
            if (assertionsDisabled) {
               throw null;
            } else
               return (int) ((long) -1831935498 ^
                     -1831935498) != 0;
         } catch (PayloadException failure1) {
            failure = failure1;
         }

         throw rethrow(failure);
      }

      boolean result;
      try {
         // The path is stored even when it is null, which leaves a null path for any later start
         // call.
         this.path = this.agent.getNavigator().pathToEntity(target);
         if (this.path != null) {
            // The two constants differ only in the lowest bit, so the XOR is 1 and the result is
            // true.
            result = (int) ((long) 0x8fafb1b9 ^
                  0x8fafb1b8) != 0;
            if (assertionsDisabled) {
               throw null;
            } else
               return result;
         }
      } catch (PayloadException failure) {
         throw rethrow(failure);
      }

      result = (int) ((long) 0xa60bf386 ^
            0xa60bf386) != 0;
      return result;
   }

   /**
    * Records the agent, its world, the movement speed and the sprint flag; requiredType stays
    * null, so any living target is accepted.
    */
   public GoalWander(Mob agent, double speed, boolean sprint) {
      this.agent = agent;
      this.world = agent.world;
      this.speed = speed;
      this.sprint = sprint;
      // The operands share all bits except the lowest two, 0b111 against 0b100, so the priority
      // passed on is 3.
      this.setPriority((int) ((long) -1580908920 ^
            -1580908917));
   }

   /**
    * Same as the three-argument constructor but restricts targets to requiredType and its
    * subclasses.
    */
   public GoalWander(
         Mob mob,
         Class requiredType,
         double speed,
         boolean sprint) {
      this(mob, speed, sprint);
      this.requiredType = requiredType;
   }

   /**
    * Hands back the same exception object unchanged, so throw rethrow(e) rethrows e itself with
    * its original stack trace.
    */
   private static PayloadException rethrow(PayloadException failure) {
      return failure;
   }

   /**
    * Returns twice the agent's width squared plus the target's width, compared in tick against a
    * squared distance. Example: agent width 0.6 and target width 0.6 give 0.6 * 2 * 0.6 * 2 + 0.6
    * = 2.04.
    */
   protected double computeReach(LivingEntity target) {
      return this.agent.width * 2.0F * this.agent.width * 2.0F
            + target.width;
   }

   /**
    * False as soon as the attack target is gone or dead. A sprinting goal then continues only
    * while the target's block position is within the agent's range; otherwise it continues until
    * the navigator reports its path done.
    */
   @Override
   public boolean canContinue() {
      long key = seed ^
            (0x5e7def193fa6db11L ^ 0x5e7dd346f717f43dL);
      LivingEntity target = this.agent.getAttackTarget();
      boolean result;
      try {
         if (target == null) {
            result = (int) ((long) 0xe71c0328 ^
                  0xe71c0328) != 0;
            if (assertionsDisabled) {
               throw null;
            } else
               return result;
         }
      } catch (PayloadException failure) {
         throw rethrow(failure);
      }

      try {
         if (!target.isAlive()) {
            result = (int) ((long) 0xa2078b66 ^
                  0xa2078b66) != 0;
            if (assertionsDisabled) {
               throw null;
            } else
               return result;
         }
      } catch (PayloadException failure) {
         throw rethrow(failure);
      }

      // Breaking out of checkRange goes to the range test at the end; breaking out of
      // navigationDone goes to the false result.
      checkRange: {
         navigationDone: {
            PayloadException failure;
            try {
               if (this.sprint)
                  break checkRange;
               // A finished path means the non-sprinting goal stops here.
               if (this.agent.getNavigator().isPathDone())
                  break navigationDone;
            } catch (PayloadException failure1) {
               try {
                  throw rethrow(failure1);
               } catch (PayloadException failure2) {
                  failure = failure2;
                  throw rethrow(failure);
               }
            }

            try {
               if (assertionsDisabled) {
                  throw null;
               } else {
                  // The constants differ in the lowest bit, so this is true: navigation still in
                  // progress keeps the goal running.
                  result = (int) ((long) 0xb0f6cfa9 ^
                        0xb0f6cfa8) != 0;
                  if (assertionsDisabled) {
                     throw null;
                  } else
                     return result;
               }
            } catch (PayloadException failure1) {
               failure = failure1;
            }

            throw rethrow(failure);
         }

         // XOR of equal values, so false once navigation is finished.
         result = (int) ((long) 0x52c71256 ^
               0x52c71256) != 0;
         if (assertionsDisabled) {
            throw null;
         } else
            return result;
      }

      // Reached only for sprinting goals; navigation state is not consulted.
      result = this.agent.isWithinRange(new BlockPos(target));
      return result;
   }

   /**
    * Ends the goal by dropping whatever path the navigator holds, including one set by tick.
    */
   @Override
   public void clearTarget() {
      this.agent.getNavigator().clearPath();
   }

   // Faces the target, repaths toward it on a timer and attacks once it is within reach.
   @Override
   public void tick() {
      long key = this.seed ^
            (0x527f46b8f262a92cL ^ 0x527f3ab65e6e111bL);
      LivingEntity target = this.agent.getAttackTarget();
      // target is used without a null check here and below, so tick relies on canContinue having
      // just confirmed a live target.
      this.agent.getLookHelper().lookAt(
            target, 30.0F, 30.0F);
      // Squared distance to the target's feet, measured at the bottom of its bounding box; it
      // drives the repath delay and the reach test.
      double distance = this.agent.getDistanceSq(
            target.posX,
            target.boundingBox.minY, target.posZ);
      // Every branch below tests state first; with zero the steps described in these comments run,
      // while a nonzero value skips the sight, repath and reach tests and then returns at once for
      // a sprinting goal or resets repathTimer and attacks otherwise.
      int time = Flags.currentTick();
      // Squared reach limit from computeReach, compared with distance after the repath step.
      double reach = this.computeReach(target);
      int state = time;
      // holds a flag, a counter or a -1/0/1 comparison result, depending on the branch
      int cmp;
      l1: {
         pathHandled: {
            l3: {
               PayloadException failure;
               sightChecked: {
                  PayloadException failure1;
                  l5: {
                     PayloadException failure2;
                     l6: {
                        try {
                           // Operands differ only in the lowest bit, so ticks drops by 1 on every
                           // call.
                           this.ticks -= (int) ((long) -1375923647 ^
                                 -1375923648);
                           // Sprinting goals skip the visibility test and go straight to the
                           // countdown check.
                           cmp = this.sprint ? 1 : 0;
                           if (state != 0) {
                              break l3;
                           }

                           if (cmp != 0) {
                              break sightChecked;
                           }
                        } catch (PayloadException failure3) {
                           try {
                              throw rethrow(failure3);
                           } catch (PayloadException failure4) {
                              failure2 = failure4;
                              break l6;
                           }
                        }

                        try {
                           if (assertionsDisabled) {
                              throw null;
                           }

                           // Non-sprinting goals repath only when the agent can currently see the
                           // target.
                           cmp = this.agent.getSensing()
                                 .checkVisible(target) ? 1 : 0;
                           if (state != 0) {
                              break l1;
                           }
                        } catch (PayloadException failure3) {
                           failure2 = failure3;
                           break l6;
                        }

                        try {
                           if (assertionsDisabled) {
                              throw null;
                           }

                           // An unseen target skips repathing entirely but still reaches the
                           // cooldown and reach checks.
                           if (cmp == 0)
                              break pathHandled;
                        } catch (PayloadException failure3) {
                           failure1 = failure3;
                           break l5;
                        }

                        try {
                           if (assertionsDisabled) {
                              throw null;
                           }
                           break sightChecked;
                        } catch (PayloadException failure3) {
                           failure = failure3;
                           throw rethrow(failure);
                        }
                     }

                     try {
                        throw rethrow(failure2);
                     } catch (PayloadException failure3) {
                        failure1 = failure3;
                     }
                  }

                  try {
                     throw rethrow(failure1);
                  } catch (PayloadException failure2) {
                     failure = failure2;
                     throw rethrow(failure);
                  }
               }

               // cmp now holds the repath countdown.
               try {
                  cmp = this.ticks;
               } catch (PayloadException failure1) {
                  failure = failure1;
                  throw rethrow(failure);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            PayloadException failure;
            PayloadException failure1;
            l7: {
               PayloadException failure2;
               l8: {
                  PayloadException failure3;
                  l9: {
                     PayloadException failure4;
                     l10: {
                        PayloadException failure5;
                        l11: {
                           PayloadException failure6;
                           l12: {
                              try {
                                 if (state != 0) {
                                    break l1;
                                 }

                                 // While the countdown is still positive no repath is attempted
                                 // this tick.
                                 if (cmp > 0) {
                                    break pathHandled;
                                 }
                              } catch (PayloadException failure7) {
                                 try {
                                    throw rethrow(failure7);
                                 } catch (PayloadException failure8) {
                                    failure6 = failure8;
                                    break l12;
                                 }
                              }

                              l13: {
                                 PayloadException failure7;
                                 refreshDue: {
                                    l15: {
                                       try {
                                          if (assertionsDisabled) {
                                             throw null;
                                          }

                                          // cmp becomes the sign of savedX; any nonzero saved
                                          // coordinate means a position was recorded, which sends
                                          // control to the movement test.
                                          double x = this.savedX;
                                          cmp = x > 0.0 ? 1 : x == 0.0 ? 0 : -1;
                                          if (state != 0) {
                                             break l15;
                                          }
                                       } catch (PayloadException failure8) {
                                          failure6 = failure8;
                                          break l12;
                                       }

                                       positionRecorded: {
                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }

                                             if (cmp != 0)
                                                break positionRecorded;
                                          } catch (PayloadException failure8) {
                                             failure5 = failure8;
                                             break l11;
                                          }

                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }

                                             // savedX was zero, so savedY is checked the same way.
                                             double y = this.savedY;
                                             cmp = y > 0.0 ? 1 : y == 0.0 ? 0 : -1;
                                             if (state != 0) {
                                                break l15;
                                             }
                                          } catch (PayloadException failure8) {
                                             failure4 = failure8;
                                             break l10;
                                          }

                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }

                                             if (cmp != 0)
                                                break positionRecorded;
                                          } catch (PayloadException failure8) {
                                             failure3 = failure8;
                                             break l9;
                                          }

                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }

                                             // Only when savedX and savedY were both zero is
                                             // savedZ examined.
                                             double z = this.savedZ;
                                             cmp = z > 0.0 ? 1 : z == 0.0 ? 0 : -1;
                                             if (state != 0) {
                                                break l13;
                                             }
                                          } catch (PayloadException failure8) {
                                             failure2 = failure8;
                                             break l8;
                                          }

                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }

                                             // All three saved coordinates are zero, so the repath
                                             // is due without a movement test.
                                             if (cmp == 0)
                                                break refreshDue;
                                          } catch (PayloadException failure8) {
                                             failure = failure8;
                                             break l7;
                                          }

                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }
                                          } catch (PayloadException failure8) {
                                             failure1 = failure8;
                                             throw rethrow(failure1);
                                          }
                                       }

                                       // cmp becomes the sign of the target's squared distance
                                       // from the saved spot minus 1.
                                       try {
                                          double dist = target.getDistanceSq(
                                                this.savedX, this.savedY,
                                                this.savedZ);
                                          cmp = dist > 1.0 ? 1 : dist == 1.0 ? 0 : -1;
                                       } catch (PayloadException failure8) {
                                          failure1 = failure8;
                                          throw rethrow(failure1);
                                       }

                                       if (assertionsDisabled) {
                                          throw null;
                                       }
                                    }

                                    PayloadException failure8;
                                    l17: {
                                       PayloadException failure9;
                                       l18: {
                                          try {
                                             if (state != 0) {
                                                break l13;
                                             }

                                             // A target that moved a squared distance of 1 or more
                                             // since the last repath always triggers a refresh.
                                             if (cmp >= 0)
                                                break refreshDue;
                                          } catch (PayloadException failure10) {
                                             try {
                                                throw rethrow(failure10);
                                             } catch (PayloadException failure11) {
                                                failure9 = failure11;
                                                break l18;
                                             }
                                          }

                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }

                                             // A target that barely moved still gets a repath with
                                             // about a 5 percent chance: nextFloat below 0.05
                                             // gives -1 and falls through to the refresh; anything
                                             // else leaves the path alone this tick.
                                             float nextFloat = this.agent.getRandom()
                                                   .nextFloat();
                                             cmp = nextFloat < 0.05F ? -1 : nextFloat == 0.05F ? 0 : 1;
                                             if (state != 0) {
                                                break l1;
                                             }
                                          } catch (PayloadException failure10) {
                                             failure9 = failure10;
                                             break l18;
                                          }

                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }

                                             if (cmp >= 0)
                                                break pathHandled;
                                          } catch (PayloadException failure10) {
                                             failure8 = failure10;
                                             break l17;
                                          }

                                          try {
                                             if (assertionsDisabled) {
                                                throw null;
                                             }
                                             break refreshDue;
                                          } catch (PayloadException failure10) {
                                             failure7 = failure10;
                                             throw rethrow(failure7);
                                          }
                                       }

                                       try {
                                          throw rethrow(failure9);
                                       } catch (PayloadException failure10) {
                                          failure8 = failure10;
                                       }
                                    }

                                    try {
                                       throw rethrow(failure8);
                                    } catch (PayloadException failure9) {
                                       failure7 = failure9;
                                       throw rethrow(failure7);
                                    }
                                 }

                                 try {
                                    // Records where the target is now, so the next due repath can
                                    // tell whether it has moved.
                                    this.savedX = target.posX;
                                    this.savedY = target.boundingBox.minY;
                                    this.savedZ = target.posZ;
                                    // The base is 4 and the bound 7, so ticks becomes 4 +
                                    // nextInt(7), a value from 4 to 10 before the distance
                                    // penalties.
                                    this.ticks = (int) ((long) -1466497449 ^
                                          -1466497453)
                                          + this.agent.getRandom()
                                                .nextInt(
                                                      (int) ((long) -285612345 ^
                                                            -285612352));
                                    // Chooses the delay penalty by squared distance: above 1024
                                    // adds 10, above 256 up to 1024 adds 5, and 256 or less adds
                                    // nothing.
                                    cmp = distance > 1024.0 ? 1 : distance == 1024.0 ? 0 : -1;
                                 } catch (PayloadException failure8) {
                                    failure7 = failure8;
                                    throw rethrow(failure7);
                                 }

                                 if (assertionsDisabled) {
                                    throw null;
                                 }
                              }

                              l19: {
                                 delaySet: {
                                    l21: {
                                       farChecked: {
                                          PayloadException failure7;
                                          PayloadException failure8;
                                          l23: {
                                             try {
                                                if (state != 0) {
                                                   break l21;
                                                }

                                                if (cmp <= 0)
                                                   break farChecked;
                                             } catch (PayloadException failure9) {
                                                try {
                                                   throw rethrow(failure9);
                                                } catch (PayloadException failure10) {
                                                   failure7 = failure10;
                                                   break l23;
                                                }
                                             }

                                             try {
                                                if (assertionsDisabled) {
                                                   throw null;
                                                }

                                                // The constants XOR to 10, giving a far target a
                                                // countdown of 14 to 20; control then skips the 256
                                                // test.
                                                this.ticks += (int) ((long) -2058312256 ^
                                                      -2058312246);
                                                if (state == 0) {
                                                   break delaySet;
                                                }
                                             } catch (PayloadException failure9) {
                                                failure7 = failure9;
                                                break l23;
                                             }

                                             try {
                                                if (assertionsDisabled) {
                                                   throw null;
                                                }
                                                break farChecked;
                                             } catch (PayloadException failure9) {
                                                failure8 = failure9;
                                                throw rethrow(failure8);
                                             }
                                          }

                                          try {
                                             throw rethrow(failure7);
                                          } catch (PayloadException failure9) {
                                             failure8 = failure9;
                                          }

                                          throw rethrow(failure8);
                                       }

                                       // Reached only when the squared distance is 1024 or less.
                                       cmp = distance > 256.0 ? 1 : distance == 256.0 ? 0 : -1;
                                       if (assertionsDisabled) {
                                          throw null;
                                       }
                                    }

                                    PayloadException failure7;
                                    try {
                                       if (state != 0) {
                                          break l19;
                                       }

                                       if (cmp <= 0)
                                          break delaySet;
                                    } catch (PayloadException failure8) {
                                       try {
                                          throw rethrow(failure8);
                                       } catch (PayloadException failure9) {
                                          failure7 = failure9;
                                          throw rethrow(failure7);
                                       }
                                    }

                                    try {
                                       if (assertionsDisabled) {
                                          throw null;
                                       }

                                       // The constants XOR to 5, so a mid-range target gets a
                                       // countdown of 9 to 15.
                                       this.ticks += (int) ((long) -928191351 ^
                                             -928191348);
                                    } catch (PayloadException failure8) {
                                       failure7 = failure8;
                                       throw rethrow(failure7);
                                    }

                                    if (assertionsDisabled) {
                                       throw null;
                                    }
                                 }

                                 // Starts the actual repath; cmp records whether the navigator
                                 // accepted a path to the target.
                                 cmp = this.agent.getNavigator()
                                       .setPathToEntity(target,
                                             this.speed) ? 1 : 0;
                              }

                              PayloadException failure7;
                              try {
                                 if (state != 0) {
                                    break l1;
                                 }

                                 // A successful repath keeps the delay computed above.
                                 if (cmp != 0)
                                    break pathHandled;
                              } catch (PayloadException failure8) {
                                 try {
                                    throw rethrow(failure8);
                                 } catch (PayloadException failure9) {
                                    failure7 = failure9;
                                    throw rethrow(failure7);
                                 }
                              }

                              try {
                                 if (assertionsDisabled) {
                                    throw null;
                                 }

                                 // The constants XOR to 15; a failed repath waits 15 ticks longer,
                                 // e.g. a near target's 7 becomes 22.
                                 this.ticks += (int) ((long) -747707073 ^
                                       -747707088);
                              } catch (PayloadException failure8) {
                                 failure7 = failure8;
                                 throw rethrow(failure7);
                              }

                              if (assertionsDisabled) {
                                 throw null;
                              }
                              break pathHandled;
                           }

                           try {
                              throw rethrow(failure6);
                           } catch (PayloadException failure7) {
                              failure5 = failure7;
                           }
                        }

                        try {
                           throw rethrow(failure5);
                        } catch (PayloadException failure6) {
                           failure4 = failure6;
                        }
                     }

                     try {
                        throw rethrow(failure4);
                     } catch (PayloadException failure5) {
                        failure3 = failure5;
                     }
                  }

                  try {
                     throw rethrow(failure3);
                  } catch (PayloadException failure4) {
                     failure2 = failure4;
                  }
               }

               try {
                  throw rethrow(failure2);
               } catch (PayloadException failure3) {
                  failure = failure3;
               }
            }

            try {
               throw rethrow(failure);
            } catch (PayloadException failure2) {
               failure1 = failure2;
            }

            throw rethrow(failure1);
         }

         // Lowers the attack cooldown by 1 each tick, clamped at 0, whether or not a repath
         // happened.
         this.repathTimer = Math.max(
               this.repathTimer
                     - (int) ((long) -402086838 ^
                           -402086837),
               (int) ((long) 367076335 ^
                     367076335));
         // Inside reach gives -1, exactly at reach 0, beyond it 1; the attack branch accepts the
         // first two.
         cmp = distance < reach ? -1 : distance == reach ? 0 : 1;
      }

      GoalWander self;
      l24: {
         inReach: {
            PayloadException failure;
            PayloadException failure1;
            l26: {
               try {
                  if (state != 0) {
                     break inReach;
                  }

                  // Target beyond reach: nothing more this tick.
                  if (cmp > 0)
                     return;
               } catch (PayloadException failure2) {
                  try {
                     throw rethrow(failure2);
                  } catch (PayloadException failure3) {
                     failure = failure3;
                     break l26;
                  }
               }

               try {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  self = this;
                  if (state != 0) {
                     break l24;
                  }
               } catch (PayloadException failure2) {
                  failure = failure2;
                  break l26;
               }

               try {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // cmp now holds the attack cooldown that the next step tests.
                  cmp = self.repathTimer;
               } catch (PayloadException failure2) {
                  failure1 = failure2;
                  throw rethrow(failure1);
               }

               if (assertionsDisabled) {
                  throw null;
               }
               break inReach;
            }

            try {
               throw rethrow(failure);
            } catch (PayloadException failure2) {
               failure1 = failure2;
            }

            throw rethrow(failure1);
         }

         try {
            // The cooldown has not run out, so the attack waits.
            if (cmp > 0)
               return;

            // The constants XOR to 20, so the next attack is at least 20 ticks away.
            this.repathTimer = (int) ((long) -299668074 ^
                  -299668094);
            self = this;
         } catch (PayloadException failure) {
            throw rethrow(failure);
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      Mob mob;
      l27: {
         pathCleared: {
            PayloadException failure;
            try {
               mob = self.agent;
               if (state != 0) {
                  break l27;
               }

               // Any held navigator path is dropped before the hit, so the agent stops moving as
               // it attacks.
               if (mob.getNavigator().getPath() == null)
                  break pathCleared;
            } catch (PayloadException failure1) {
               try {
                  throw rethrow(failure1);
               } catch (PayloadException failure2) {
                  failure = failure2;
                  throw rethrow(failure);
               }
            }

            try {
               if (assertionsDisabled) {
                  throw null;
               }

               this.agent.getNavigator().clearPath();
            } catch (PayloadException failure1) {
               failure = failure1;
               throw rethrow(failure);
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         mob = this.agent;
      }

      // The target is cast to Entity2 for the attack call; the cast throws ClassCastException if
      // the target is not an Entity2.
      mob.attackEntityAsMob((Entity2) target);
   }
}
