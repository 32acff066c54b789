package app.strings;

/** The hostile rabbit's attack: it walks up to its attack target and strikes in reach, as ApproachAttackTask does. */
class AggressionTask extends ApproachAttackTask {
    AggressionTask(Cat cat) {
        super(cat);
    }
}
