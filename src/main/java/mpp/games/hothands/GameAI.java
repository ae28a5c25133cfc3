/*
 * Per-frame opponent logic for the two opponent hands; it reads turn, player and hand states from
 * GameState and starts hand animations. In the attacking turn, it defends after a randomised
 * reaction time once the player attacks, or anticipates an attack with a per-update probability
 * taken from a Gaussian over idle time. In the defending turn, it schedules a random attack time
 * and attacks with one hand. In the score turn, it returns stopped hands to idle. Timer fields
 * hold System.currentTimeMillis values, with -1 meaning unset.
 */
package mpp.games.hothands;

import java.util.Random;

public class GameAI
{
    private final static int OPPONENT_MISSES_MULTIPLIER = 200;
    private static final float MAX_TIME = 5.0f;
    /**
     * This is 1/sqrt(2*pi). Multiplying by it makes o * sqrt(2*pi) in calculateProbability equal
     * the plain factor, so the peak density is 1/(misses * 200 + 160).
     */
    private static final double MAX_O = 1 / Math.sqrt(2 * Math.PI);
    /**
     * Milliseconds each hand must stay in its current state before it can be repositioned.
     */
    private static final long HANDS_REPOSITION_DELAY = 2000;

    // AI State references
    private GameState gameState;
    private OpponentHand leftOpponentHand;
    private OpponentHand rightOpponentHand;

    // AI state timers
    private long attackStartTime = -1;
    private long idleStartTime = -1;
    private Random rand = new Random();
    private double reactionTimeReference;
    private double reactionTime;
    private boolean playerAttacked = false;
    private long attackTime = -1;
    private float attackDuration;

    public GameAI(GameState gameState, OpponentHand leftOpponentHand,
            OpponentHand rightOpponentHand, double reactionTimeReference,
            float attackDuration) {
        this.gameState = gameState;
        this.leftOpponentHand = leftOpponentHand;
        this.rightOpponentHand = rightOpponentHand;
        this.reactionTimeReference = reactionTimeReference;
        this.attackDuration = attackDuration;
    }

    public double getReactionTimeReference() {
        return reactionTimeReference;
    }

    public void setReactionTimeReference(double reactionTimeReference) {
        this.reactionTimeReference = reactionTimeReference;
    }

    public float getAttackDuration() {
        return attackDuration;
    }

    public void setAttackDuration(float attackDuration) {
        this.attackDuration = attackDuration;
    }

    public void update(float elapsed)
    {
    	// All states are read once here, so every decision in one update uses this snapshot, even
    	// after animations started below change the hands.
    	GameState.TurnState turnState = gameState.getTurnState();
    	GameState.PlayerState currPlayerState = gameState.getPlayerState();
    	GameState.PlayerState lastPlayerState = gameState.getLastPlayerState();
        GameState.HandState leftPlayerHandState =
                gameState.getLeftPlayerHandState();
        GameState.HandState rightPlayerHandState =
                gameState.getRightPlayerHandState();
        OpponentHand.State leftOpponentHandState =
                leftOpponentHand.getCurrentState();
        OpponentHand.State rightOpponentHandState =
                rightOpponentHand.getCurrentState();
        int opponentMisses = gameState.getOpponentMisses();

        long currentTime = System.currentTimeMillis();
        // Once the opponent has three misses, the attacking-turn logic stops reacting.
        if (turnState == GameState.TurnState.Attacking &&
            opponentMisses < 3) {
            // Acts only on the player's switch from Ready to Attacking, and only while both hands
            // are idle or both are holding a defence.
            if (lastPlayerState == GameState.PlayerState.Ready &&
                currPlayerState == GameState.PlayerState.Attacking) {
                if ((leftOpponentHandState == OpponentHand.State.Idle &&
                     rightOpponentHandState == OpponentHand.State.Idle) ||
                    (leftOpponentHandState == OpponentHand.State.DefendingHold &&
                     rightOpponentHandState == OpponentHand.State.DefendingHold)) {
                    idleStartTime = -1;
                    playerAttacked = true;
                    // The first such frame only records the start time and draws a reaction time;
                    // later frames compare against it. With a reference of 0.6 and a Gaussian draw
                    // of 1, reaction = 0.6 + 0.2 * 0.2 = 0.64 seconds.
                    if (attackStartTime < 0) {
                        attackStartTime = System.currentTimeMillis();
                        reactionTime =
                            reactionTimeReference +
                            (rand.nextGaussian() / 5) * (reactionTimeReference / 3);
                    }
                    else {
                        float attackElapsedTime = (currentTime - attackStartTime) / 1000.0f;
                        if (attackElapsedTime > reactionTime) {
                            leftOpponentHand.playDefenseAnimation();
                            rightOpponentHand.playDefenseAnimation();
                            attackStartTime = -1;
                        }
                    }
                }
            }
            else if (currPlayerState == GameState.PlayerState.Ready) {
                // State times are compared with currentTimeMillis, so they must come from the same
                // clock.
                long nextLeftUpdateTime = leftOpponentHand.getCurrentStateTime() +
                                          HANDS_REPOSITION_DELAY;
                long nextRightUpdateTime = rightOpponentHand.getCurrentStateTime() +
                                           HANDS_REPOSITION_DELAY;

                if (currentTime > nextLeftUpdateTime &&
                    currentTime > nextRightUpdateTime &&
                    leftOpponentHandState != OpponentHand.State.Idle &&
                    rightOpponentHandState != OpponentHand.State.Idle &&
                    leftOpponentHandState != OpponentHand.State.Defending &&
                    rightOpponentHandState != OpponentHand.State.Defending) {
                    leftOpponentHand.playRepositionAnimation();
                    rightOpponentHand.playRepositionAnimation();

                    // A reposition with no player attack since the previous one counts as an
                    // opponent miss.
                    if (!playerAttacked) {
                        gameState.setOpponentMisses(gameState.getOpponentMisses() + 1);
                    }
                    playerAttacked = false;
                }

                attackStartTime = -1;
                if (idleStartTime < 0) {
                    idleStartTime = System.currentTimeMillis();
                }

                // Calculate the probability of the opponent anticipating the
                // player's attack
                double idleElapsedTime = (currentTime - idleStartTime) / 1000.0;
                // With no misses, o = 160/sqrt(2*pi), about 63.8. While idle time and the average
                // start time differ by only seconds, the exponent stays near zero, so each update
                // starts a defence with probability close to 1/160. Each miss widens o and lowers
                // that chance.
                double o = MAX_O *
                           (gameState.getOpponentMisses() * OPPONENT_MISSES_MULTIPLIER + 160);
                double anticipationProbability =
                        calculateProbability(gameState.getAverageTimeToStartAttack(), o, idleElapsedTime);

                // A successful anticipation also restarts the idle timer.
                double chance = rand.nextDouble();
                if (chance < anticipationProbability) {
                    leftOpponentHand.playDefenseAnimation();
                    rightOpponentHand.playDefenseAnimation();
                    idleStartTime = -1;
                }
            }
            else {
                idleStartTime = -1;
            }
            // Clears any defending-turn schedule, so a fresh attack time is drawn the next time
            // the turn switches.
            attackTime = -1;
        }
        else if (turnState == GameState.TurnState.Defending) {
            playerAttacked = false;

            // Assign a time to attack to the opponent hands
            if (attackTime < 0) {
                // Attack time is the average start time plus Gaussian noise with a spread of one
                // tenth of the average, converted to ms from now. For example, an average of 2 s
                // with a draw of 1 gives 2 + 0.2 * 1 = 2.2 s, so 2200 ms.
                attackTime =
                    (long)((gameState.getAverageTimeToStartAttack() +
                            (rand.nextGaussian() / 5) *
                            (gameState.getAverageTimeToStartAttack() / 2)) * 1000);
                attackTime += currentTime;
            }
            else {
                // Attack the player if it has reached the random time to attack,
                // if the players hand are ready and the opponent hands are
                // ready.
                // Also attack if the player left his hands unattended while
                // opponent is in position.
                if (((currentTime > attackTime &&
                      leftPlayerHandState == GameState.HandState.Ready &&
                      rightPlayerHandState == GameState.HandState.Ready) ||
                      currPlayerState == GameState.PlayerState.Locked) &&
                    (leftOpponentHandState == OpponentHand.State.Idle ||
                     leftOpponentHandState == OpponentHand.State.Lose) &&
                    (rightOpponentHandState == OpponentHand.State.Idle ||
                     rightOpponentHandState == OpponentHand.State.Lose)) {
                    // The duration jitters around attackDuration with a spread of one fifteenth of
                    // it, and a coin flip picks the attacking hand.
                    float attackDur =
                        (float)(attackDuration +
                                (rand.nextGaussian() / 5) * (attackDuration / 3));
                    if (rand.nextBoolean()) {
                        leftOpponentHand.playAttackAnimation(attackDur);
                    }
                    else {
                        rightOpponentHand.playAttackAnimation(attackDur);
                    }
                    attackTime = -1;
                }
                else if (currPlayerState == GameState.PlayerState.NotReady &&
                		 (leftOpponentHandState == OpponentHand.State.Attacking ||
                		  rightOpponentHandState == OpponentHand.State.Attacking)) {
                    // If the player drops out of Ready during an attack, both hands return to idle
                    // and a new attack time will be scheduled.
                    leftOpponentHand.playIdleAnimation();
                    rightOpponentHand.playIdleAnimation();
                    attackTime = -1;
                }
            }

            // A missed attack counts against the opponent and resets both hands and the schedule.
            if (leftOpponentHandState == OpponentHand.State.Miss ||
                rightOpponentHandState == OpponentHand.State.Miss) {
                gameState.setOpponentMisses(gameState.getOpponentMisses() + 1);
                leftOpponentHand.playIdleAnimation();
                rightOpponentHand.playIdleAnimation();
                attackTime = -1;
            }
        }
        else if (turnState == GameState.TurnState.ShowOpponentScore) {
            if (currPlayerState == GameState.PlayerState.NotReady &&
                (rightOpponentHandState == OpponentHand.State.Stop ||
                leftOpponentHandState == OpponentHand.State.Stop)) {
                leftOpponentHand.playIdleAnimation();
                rightOpponentHand.playIdleAnimation();
            }
        }
    }

    // Gaussian density at x (wrapped every 5 seconds) with mean u and
    // standard deviation o
    private double calculateProbability(double u, double o,
                                        double x)
    {
        // Normal density of the idle time modulo 5 around mean u. It is a density rather than a
        // probability, so it stays below 1 only while o * sqrt(2*pi) exceeds 1.
        double upper =
                Math.pow(Math.E, -1 * Math.pow(x % 5 - u, 2) / (2 * Math.pow(o,
                        2)));
        double lower = o * Math.sqrt(2 * Math.PI);
        return upper / lower;
    }
}
