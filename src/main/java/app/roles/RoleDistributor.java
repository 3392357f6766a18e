/*
 * Builds a map from role to player count for a given participant count, picking one of several
 * fixed tables or a randomized split by a variant code, then adjusting it for an optional victim
 * and an optional cat. Every table fills its special roles first and gives whatever is left to
 * villagers, so the counts add up to the participant count before the adjustments. buildRoleCounts
 * is the entry point, and its adjustments read the WEREWOLF and VILLAGER keys, which every builder
 * puts. getAvailableRole picks which slot the cat replaces when villagers run short.
 */
package app.roles;

import game.action.Role;
import java.util.EnumMap;
import stats.WeightedStats;

/**
 * Decides how many players of each role join the game, and whether the victim and cat roles are added.
 */
public class RoleDistributor {
    public EnumMap<Role, Integer> buildRoleCounts(int participantCount, boolean excludeVictim, boolean includeCat, String variantCode) {
        EnumMap<Role, Integer> roleMap;
        // Unknown codes fall back to a randomly chosen table; a null code throws
        // NullPointerException, as with any switch on a String.
        switch(variantCode) {
            case "Z" : {
                roleMap = buildCountsZ(participantCount);
                break;
            }
            case "A" : {
                roleMap = buildCountsA(participantCount);
                break;
            }
            case "B" : {
                roleMap = buildCountsB(participantCount);
                break;
            }
            case "C" : {
                roleMap = buildCountsC(participantCount);
                break;
            }
            case "D" : {
                roleMap = buildCountsD(participantCount);
                break;
            }
            default: {
                roleMap = buildCountsAuto(participantCount);
                break;
            }
        }
        // The victim takes one villager slot, keeping the total equal to the participant count.
        if (!excludeVictim) {
            roleMap.put(Role.VICTIM, 1);
            roleMap.put(Role.VILLAGER, roleMap.get(Role.VILLAGER) - 1);
        }
        if (includeCat) {
            // Two villagers become one cat and one extra werewolf, keeping the total; for example
            // 7 villagers and 1 werewolf become 5 villagers, 1 cat and 2 werewolves.
            if (roleMap.get(Role.VILLAGER) >= 2 && participantCount > 5) {
                roleMap.put(Role.VILLAGER, roleMap.get(Role.VILLAGER) - 2);
                roleMap.put(Role.CAT, 1);
                roleMap.put(Role.WEREWOLF, roleMap.get(Role.WEREWOLF) + 1);
            } else {
                // Otherwise the cat replaces one village-side role found by getAvailableRole; if
                // none is found, no cat is added and the map is left as it was.
                Role foundRole = getAvailableRole(roleMap);
                if (foundRole != null) {
                    roleMap.put(Role.CAT, 1);
                    roleMap.put(foundRole, roleMap.get(foundRole) - 1);
                }
            }
        }
        return roleMap;
    }
    
    /**
     * Each role's count steps up at fixed participant thresholds. Example for 12 participants: 2
     * werewolves, 1 seer, 1 medium, 1 lunatic, 1 hunter, no freemasons or foxes, leaving 6
     * villagers.
     */
    public EnumMap<Role, Integer> buildCountsA(int participantCount) {
        EnumMap<Role, Integer> composition = new EnumMap<Role, Integer>(Role.class);
        int runningTotal = 0;
        int wolfAmount;
        // Thresholds are exclusive upper bounds: 9 to 15 players give 2 werewolves, and 30 or more
        // give 7.
        if (participantCount < 9) {
            wolfAmount = 1;
        } else if (participantCount < 16) {
            wolfAmount = 2;
        } else if (participantCount < 20) {
            wolfAmount = 3;
        } else if (participantCount < 25) {
            wolfAmount = 4;
        } else if (participantCount < 29) {
            wolfAmount = 5;
        } else if (participantCount < 30) {
            wolfAmount = 6;
        } else {
            wolfAmount = 7;
        }
        composition.put(Role.WEREWOLF, wolfAmount);
        runningTotal = runningTotal + wolfAmount;
        
        // Villager is dynamically calculated at the end
        // Secondary System
        int seerAmount;
        if (participantCount < 5) seerAmount = 0;
        else seerAmount = 1;
        composition.put(Role.SEER, seerAmount);
        runningTotal = runningTotal + seerAmount;
        
        int mediumAmount;
        if (participantCount < 9) mediumAmount = 0;
        else mediumAmount = 1;
        composition.put(Role.MEDIUM, mediumAmount);
        runningTotal = runningTotal + mediumAmount;
        
        int psychoAmount;
        if (participantCount < 10) psychoAmount = 0;
        else if (participantCount < 28) psychoAmount = 1;
        else psychoAmount = 2;
        composition.put(Role.LUNATIC, psychoAmount);
        runningTotal = runningTotal + psychoAmount;
        
        int hunterAmount;
        if (participantCount < 11) hunterAmount = 0;
        else if (participantCount < 30) hunterAmount = 1;
        else hunterAmount = 2;
        composition.put(Role.HUNTER, hunterAmount);
        runningTotal = runningTotal + hunterAmount;
        
        int freemasonAmount;
        // Freemasons come as a pair from 13 players and as three from 28.
        if (participantCount < 13) freemasonAmount = 0;
        else if (participantCount < 28) freemasonAmount = 2;
        else freemasonAmount = 3;
        composition.put(Role.FREEMASON, freemasonAmount);
        runningTotal = runningTotal + freemasonAmount;
        
        int foxAmount;
        if (participantCount < 14) foxAmount = 0;
        else if (participantCount < 23) foxAmount = 1;
        else foxAmount = 2;
        composition.put(Role.FOX, foxAmount);
        runningTotal = runningTotal + foxAmount;
        
        // Calculated dynamically
        composition.put(Role.VILLAGER, participantCount - runningTotal);
        return composition;
    }
    
    /**
     * Same scheme as buildCountsA with other thresholds; werewolves stop at 4 and freemasons at 2.
     * Example for 19 players: 3 werewolves, 1 seer, 1 medium, 2 lunatics, 1 hunter, 2 freemasons,
     * 2 foxes, leaving 7 villagers.
     */
    public EnumMap<Role, Integer> buildCountsB(int participantCount) {
        EnumMap<Role, Integer> composition = new EnumMap<Role, Integer>(Role.class);
        int runningTotal = 0;
        int wolfAmount;
        if (participantCount < 9) {
            wolfAmount = 1;
        } else if (participantCount < 16) {
            wolfAmount = 2;
        } else if (participantCount < 20) {
            wolfAmount = 3;
        } else {
            wolfAmount = 4;
        }
        composition.put(Role.WEREWOLF, wolfAmount);
        runningTotal = runningTotal + wolfAmount;
        
        // Villager is dynamically calculated at the end
        // Secondary System
        int seerAmount;
        if (participantCount < 5) seerAmount = 0;
        else seerAmount = 1;
        composition.put(Role.SEER, seerAmount);
        runningTotal = runningTotal + seerAmount;
        
        int mediumAmount;
        if (participantCount < 9) mediumAmount = 0;
        else mediumAmount = 1;
        composition.put(Role.MEDIUM, mediumAmount);
        runningTotal = runningTotal + mediumAmount;
        
        int psychoAmount;
        // Only exactly 19 players get a second lunatic; 20 and above drop back to one.
        if (participantCount < 11) psychoAmount = 0;
        else if (participantCount == 19) psychoAmount = 2;
        else psychoAmount = 1;
        composition.put(Role.LUNATIC, psychoAmount);
        runningTotal = runningTotal + psychoAmount;
        
        int hunterAmount;
        if (participantCount < 9) hunterAmount = 0;
        else hunterAmount = 1;
        composition.put(Role.HUNTER, hunterAmount);
        runningTotal = runningTotal + hunterAmount;
        
        int freemasonAmount;
        if (participantCount < 13) freemasonAmount = 0;
        else freemasonAmount = 2;
        composition.put(Role.FREEMASON, freemasonAmount);
        runningTotal = runningTotal + freemasonAmount;
        
        int foxAmount;
        // Foxes start at 5 players here, well before freemasons or a medium appear.
        if (participantCount < 5) foxAmount = 0;
        else if (participantCount < 16) foxAmount = 1;
        else foxAmount = 2;
        composition.put(Role.FOX, foxAmount);
        runningTotal = runningTotal + foxAmount;
        
        // Calculated dynamically
        composition.put(Role.VILLAGER, participantCount - runningTotal);
        return composition;
    }
    /**
     * Differs from the other tables by single-count exceptions and by doubled seers and mediums at
     * larger sizes. Example for 8 players: 2 werewolves, 1 seer, 1 medium, 1 lunatic, no hunter,
     * freemason or fox, leaving 3 villagers.
     */
    public EnumMap<Role, Integer> buildCountsC(int participantCount) {
        EnumMap<Role, Integer> composition = new EnumMap<Role, Integer>(Role.class);
        int runningTotal = 0;
        int wolfAmount;
        if (participantCount < 10) {
            // 8 players are the only count below 10 with two werewolves.
            switch (participantCount) {
                case 8:
                    wolfAmount = 2;
                    break;
                default:
                    wolfAmount = 1;
                    break;
            }
        } else if (participantCount < 15) {
            wolfAmount = 2;
        } else if (participantCount < 20) {
            wolfAmount = 3;
        } else if (participantCount < 23) {
            wolfAmount = 4;
        } else if (participantCount < 27) {
            wolfAmount = 5;
        } else if (participantCount < 29) {
            wolfAmount = 6;
        } else {
            wolfAmount = 7;
        }
        composition.put(Role.WEREWOLF, wolfAmount);
        runningTotal = runningTotal + wolfAmount;
        
        // Villager is dynamically calculated at the end
        // Secondary System
        int seerAmount;
        // The seer never drops to zero here, so even 4 players get one; 12 players keep a single
        // seer while 10, 11 and 13 or more get two.
        if (participantCount < 10 || participantCount == 12) seerAmount = 1;
        else seerAmount = 2;
        composition.put(Role.SEER, seerAmount);
        runningTotal = runningTotal + seerAmount;
        
        int mediumAmount;
        if (participantCount < 7) {
            // 4 players get a medium although 5 and 6 do not, so 4 yields 1 werewolf, 1 seer, 1
            // medium and 1 villager.
            switch (participantCount) {
                case 4:
                    mediumAmount = 1;
                    break;
                default:
                    mediumAmount = 0;
                    break;
            }
        } else if (participantCount >= 17) {
            mediumAmount = 2;
        } else {
            mediumAmount = 1;
        }
        composition.put(Role.MEDIUM, mediumAmount);
        runningTotal = runningTotal + mediumAmount;
        
        int psychoAmount;
        if (participantCount < 5) {
            psychoAmount = 0;
        } else if (participantCount < 14) {
            psychoAmount = 1;
        } else if (participantCount >= 26) {
            psychoAmount = 3;
        } else if (participantCount == 16) {
            psychoAmount = 1;
        } else {
            psychoAmount = 2;
        }
        composition.put(Role.LUNATIC, psychoAmount);
        runningTotal = runningTotal + psychoAmount;
        
        int hunterAmount;
        if (participantCount < 5) hunterAmount = 0;
        else if (participantCount == 8) hunterAmount = 0;
        else hunterAmount = 1;
        composition.put(Role.HUNTER, hunterAmount);
        runningTotal = runningTotal + hunterAmount;
        
        int freemasonAmount;
        if (participantCount < 13) freemasonAmount = 0;
        else if (participantCount < 25) freemasonAmount = 2;
        else freemasonAmount = 3;
        composition.put(Role.FREEMASON, freemasonAmount);
        runningTotal = runningTotal + freemasonAmount;
        
        int foxAmount;
        if (participantCount < 9) foxAmount = 0;
        else if (participantCount < 16) foxAmount = 1;
        else if (participantCount < 24) foxAmount = 2;
        else foxAmount = 3;
        composition.put(Role.FOX, foxAmount);
        runningTotal = runningTotal + foxAmount;
        
        // Calculated dynamically
        composition.put(Role.VILLAGER, participantCount - runningTotal);
        return composition;
    }
    /**
     * Adds fanatics and immoralists to the roles of the other tables, with hand-set exceptions at
     * 6 and 9 players. Example for 6: 1 werewolf, 1 seer, 1 hunter, 1 fanatic, leaving 2
     * villagers; for 9: 2 werewolves, 1 seer, 1 fox, 1 immoralist, leaving 4 villagers.
     */
    public EnumMap<Role, Integer> buildCountsD(int participantCount) {
        EnumMap<Role, Integer> composition = new EnumMap<Role, Integer>(Role.class);
        int runningTotal = 0;
        int wolfAmount;
        if (participantCount < 9) {
            wolfAmount = 1;
        } else if (participantCount < 16) {
            wolfAmount = 2;
        } else if (participantCount < 20) {
            wolfAmount = 3;
        } else if (participantCount < 25) {
            wolfAmount = 4;
        } else if (participantCount < 29) {
            wolfAmount = 5;
        } else if (participantCount < 30) {
            wolfAmount = 6;
        } else {
            wolfAmount = 7;
        }
        composition.put(Role.WEREWOLF, wolfAmount);
        runningTotal = runningTotal + wolfAmount;
        
        // Villager is dynamically calculated at the end
        // Secondary System
        int seerAmount;
        if (participantCount < 5) seerAmount = 0;
        else seerAmount = 1;
        composition.put(Role.SEER, seerAmount);
        runningTotal = runningTotal + seerAmount;
        
        int mediumAmount;
        if (participantCount < 10) mediumAmount = 0;
        else mediumAmount = 1;
        composition.put(Role.MEDIUM, mediumAmount);
        runningTotal = runningTotal + mediumAmount;
        
        int psychoAmount;
        // Lunatics appear only from 28 players on, and never more than one.
        if (participantCount < 28) psychoAmount = 0;
        else psychoAmount = 1;
        composition.put(Role.LUNATIC, psychoAmount);
        runningTotal = runningTotal + psychoAmount;
        
        int hunterAmount;
        if (participantCount < 11) {
            // Below 11 only 6 players get a hunter; from 30 on there are two.
            switch (participantCount) {
                case 6:
                    hunterAmount = 1;
                    break;
                default:
                    hunterAmount = 0;
                    break;
            }
        } else if (participantCount >= 30) {
            hunterAmount = 2;
        } else {
            hunterAmount = 1;
        }
        composition.put(Role.HUNTER, hunterAmount);
        runningTotal = runningTotal + hunterAmount;
        
        int freemasonAmount;
        if (participantCount < 13) freemasonAmount = 0;
        else if (participantCount < 28) freemasonAmount = 2;
        else freemasonAmount = 3;
        composition.put(Role.FREEMASON, freemasonAmount);
        runningTotal = runningTotal + freemasonAmount;
        
        int foxAmount;
        if (participantCount < 14) {
            // 9 is the only count below 14 with a fox, and likewise the only one below 14 with an
            // immoralist.
            switch (participantCount) {
                case 9:
                    foxAmount = 1;
                    break;
                default:
                    foxAmount = 0;
                    break;
            }
        } else if (participantCount < 23) {
            foxAmount = 1;
        } else {
            foxAmount = 2;
        }
        composition.put(Role.FOX, foxAmount);
        runningTotal = runningTotal + foxAmount;
        
        int fanaticAmount;
        if (participantCount < 10) {
            // 6 is the only count below 10 with a fanatic; from 10 on there is always one.
            switch (participantCount) {
                case 6:
                    fanaticAmount = 1;
                    break;
                default:
                    fanaticAmount = 0;
                    break;
            }
        } else {
            fanaticAmount = 1;
        }
        composition.put(Role.FANATIC, fanaticAmount);
        runningTotal = runningTotal + fanaticAmount;
        
        int immoralistAmount;
        if (participantCount < 14) {
            switch (participantCount) {
                case 9:
                    immoralistAmount = 1;
                    break;
                default:
                    immoralistAmount = 0;
                    break;
            }
        } else {
            immoralistAmount = 1;
        }
        composition.put(Role.IMMORALIST, immoralistAmount);
        runningTotal = runningTotal + immoralistAmount;
        
        
        // Calculated dynamically
        composition.put(Role.VILLAGER, participantCount - runningTotal);
        return composition;
    }
    
    /**
     * Splits players at random rather than from a table: the village side first, then the wolfpack
     * between werewolves and foxes, after which each side is carved into special roles with the
     * remainder going to that side's plain role. Example for 20 players with a bonus of 0: 11
     * village and 9 wolfpack, with werewolves drawn by randomInRange(5, 9) and foxes taking the
     * rest.
     */
    public EnumMap<Role, Integer> buildCountsZ(int participantCount) {
        EnumMap<Role, Integer> composition = new EnumMap<Role, Integer>(Role.class);
        
        // The village side gets just over half of the players plus a random bonus; the rest form the wolfpack
        int villagerNum = participantCount / 2;
        villagerNum = villagerNum + 1;
        // The bonus bound grows by one per 8 players, so 20 players pass 3 and 7 players pass 1.
        villagerNum = villagerNum + WeightedStats.nextRandom((participantCount / 8) + 1); // Add random bonus
        int wolfpackNum = participantCount - villagerNum;
        // Split the wolfpack between werewolves and foxes
        int werewolfNum = WeightedStats.randomInRange(wolfpackNum / 2 + 1, wolfpackNum);
        int foxNum = wolfpackNum - werewolfNum;
        
        // now we decide how the villagers are organized
        countVillagers: {
            // Breaking out of the labelled block skips every village special role, so fewer than 3
            // village players are all villagers and the SEER, MEDIUM, HUNTER and FREEMASON keys
            // stay absent.
            if (villagerNum < 3) break countVillagers;
            // We'll add a securitySystem role first (a Seer)
            else if (villagerNum < 5) {
                composition.put(Role.SEER, 1);
                villagerNum = villagerNum - 1;
            }
            // we'll add a seer and maybe a Medium and a Hunter
            else if (villagerNum < 7) {
                composition.put(Role.SEER, 1);
                villagerNum = villagerNum - 1;
                // Each draw is made separately, so whether a medium and whether a hunter is added
                // are decided independently.
                boolean medium = WeightedStats.nextRandom(2) < 1;
                boolean hunter = WeightedStats.nextRandom(2) < 1;
                if (medium) {
                    composition.put(Role.MEDIUM, 1);
                    villagerNum = villagerNum - 1;
                }
                if (hunter) {
                    composition.put(Role.HUNTER, 1);
                    villagerNum = villagerNum - 1;
                }
            }
            // We'll add teamwork. A seer plus a random mix of a Medium, a Hunter and a pair of freemasons
            else if (villagerNum < 10) {
                composition.put(Role.SEER, 1);
                villagerNum = villagerNum - 1;
                boolean medium = WeightedStats.nextRandom(3) < 2;
                boolean hunter = WeightedStats.nextRandom(3) < 2;
                // Freemasons are added as a pair and take two village slots at once.
                boolean freemason = WeightedStats.nextRandom(3) < 1;
                if (medium) {
                    composition.put(Role.MEDIUM, 1);
                    villagerNum = villagerNum - 1;
                }
                if (hunter) {
                    composition.put(Role.HUNTER, 1);
                    villagerNum = villagerNum - 1;
                }
                if (freemason) {
                    composition.put(Role.FREEMASON, 2);
                    villagerNum = villagerNum - 2;
                }
            }
            // We get the Dream Team. More SEERS, MEDIUMS, and HUNTERS, and lots of freemasons.
            else {
                int numOfSeers = WeightedStats.nextRandom(4);
                int numOfMediums = WeightedStats.nextRandom(4);
                int numOfHunters = WeightedStats.nextRandom(4);

                // These two clamps keep each of seers, mediums and hunters at 1 or 2: values up to
                // 0 become 1 and values of 3 or more become 2.
                numOfSeers = numOfSeers <= 0 ? 1 : numOfSeers;
                numOfSeers = numOfSeers >= 3 ? 2 : numOfSeers;
                numOfMediums = numOfMediums <= 0 ? 1 : numOfMediums;
                numOfMediums = numOfMediums >= 3 ? 2 : numOfMediums;
                numOfHunters = numOfHunters <= 0 ? 1 : numOfHunters;
                numOfHunters = numOfHunters >= 3 ? 2 : numOfHunters;
                int numOfMasons = WeightedStats.nextRandom(4);
                // Masons are only raised to at least 2 here, with no upper clamp.
                numOfMasons = numOfMasons <= 1 ? 2 : numOfMasons;
                composition.put(Role.SEER, numOfSeers);
                composition.put(Role.MEDIUM, numOfMediums);
                composition.put(Role.HUNTER, numOfHunters);
                composition.put(Role.FREEMASON, numOfMasons);
                // Every special role is subtracted from the village share, so villagers get what
                // is left of it.
                villagerNum = villagerNum - numOfSeers - numOfMediums - numOfHunters - numOfMasons;
            }
        }
        // at this point we've allocated enough players to each role, the rest are just villagers
        composition.put(Role.VILLAGER, villagerNum);
        
        
        // Subdivide the werewolves
        countWerewolves:{
            // Lunatics and fanatics come out of the werewolf share, so they count toward the
            // wolfpack; under 3 werewolves the block is skipped and those keys stay absent.
            if (werewolfNum < 3) break countWerewolves;
            // We'll add a wolfpack with greater variety
            else if (werewolfNum < 6) {
                int lunaticNum = WeightedStats.nextRandom(2);
                composition.put(Role.LUNATIC, lunaticNum);
                werewolfNum = werewolfNum - lunaticNum;
                int fanaticNum = WeightedStats.nextRandom(2);
                composition.put(Role.FANATIC, fanaticNum);
                werewolfNum = werewolfNum - fanaticNum;
            }
            // the perfect number of wolves
            else {
                // From 6 werewolves on, a larger bound is passed for each draw.
                int lunaticNum = WeightedStats.nextRandom(3);
                composition.put(Role.LUNATIC, lunaticNum);
                werewolfNum = werewolfNum - lunaticNum;
                int fanaticNum = WeightedStats.nextRandom(3);
                composition.put(Role.FANATIC, fanaticNum);
                werewolfNum = werewolfNum - fanaticNum;
            }
        }
        // at this point we've allocated enough players to each role, the rest are just WEREWOLVES
        composition.put(Role.WEREWOLF, werewolfNum);
        
        
        // Subdivide the foxes
        countFoxes:{
            // Immoralists come out of the fox share; fewer than 2 foxes get none and the
            // IMMORALIST key stays absent.
            if (foxNum < 2) break countFoxes;
            else if (foxNum < 3) {
                int immoralistNum = WeightedStats.nextRandom(2);
                composition.put(Role.IMMORALIST, immoralistNum);
                foxNum = foxNum - immoralistNum;
            }
            else {
                // For 3 or more foxes the bound is the fox count itself.
                int immoralistNum = WeightedStats.nextRandom(foxNum);
                composition.put(Role.IMMORALIST, immoralistNum);
                foxNum = foxNum - immoralistNum;
            }
        }
        // at this point we've allocated enough players to each role, the rest are foxes
        composition.put(Role.FOX, foxNum);
        
        // The totals still equal participantCount, since each side's plain role gets its share
        // minus the roles taken from it.
        return composition;
    }
    
    
    
    
    /**
     * Chooses one of five outcomes from a single draw; a draw of 4, or any value outside 0 to 3,
     * uses the randomized split.
     */
    public EnumMap<Role, Integer> buildCountsAuto(int participantCount) {
        int randomVal = WeightedStats.nextRandom(5);
        switch (randomVal) {
            case 0: return buildCountsA(participantCount);
            case 1: {
                // Table B is used only up to 20 players, with A taking its place above that.
                if (participantCount <= 20) return buildCountsB(participantCount);
                else return buildCountsA(participantCount);
            }
            case 2: return buildCountsC(participantCount);
            case 3: return buildCountsD(participantCount);
            default: return buildCountsZ(participantCount);
        }
    }
    
    
    // This method finds the first available Role in order: villager, medium, hunter then seer. It does not look at
    // wolfpack members of any kind.
    public Role getAvailableRole(EnumMap<Role, Integer> roleMap) {
        // Missing keys are read as zero, since buildCountsZ can leave village roles out of the map
        // when it skips their block.
        Integer villager = roleMap.get(Role.VILLAGER);
        Integer seer = roleMap.get(Role.SEER);
        Integer medium = roleMap.get(Role.MEDIUM);
        Integer hunter = roleMap.get(Role.HUNTER);
        
        villager = villager == null ? 0 : villager;
        seer = seer == null ? 0 : seer;
        medium = medium == null ? 0 : medium;
        hunter = hunter == null ? 0 : hunter;
        // Freemasons are not candidates, so a map whose village side holds only freemasons returns
        // null.
        if (villager > 0) return Role.VILLAGER;
        else if (medium > 0) return Role.MEDIUM;
        else if (hunter > 0) return Role.HUNTER;
        else if (seer > 0) return Role.SEER;
        else return null;
    }
}
