/*
 * Acts as the program-tree node that holds one gripper command at a time and hands every host
 * request on to it. The chosen command type is stored as a string under INSTRUCTION_KEY in the
 * node's data model. createInstruction turns that type into a concrete Instruction and places its
 * view in the node panel. Title, definedness, script output and view handling all pass straight
 * through to the current instruction. Picking a new command in the popup records the new type as
 * an undoable change, closes the old view, builds the new instruction and reopens the view, in
 * that order.
 */
package com.norlemex.egk.program;

import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.norlemex.egk.program.instructions.AcknowledgeInstruction;
import com.norlemex.egk.program.instructions.BlankInstruction;
import com.norlemex.egk.program.instructions.GripInstruction;
import com.norlemex.egk.program.instructions.Instruction;
import com.norlemex.egk.program.instructions.InstructionChanger;
import com.norlemex.egk.program.instructions.InstructionSelectionPopup;
import com.norlemex.egk.program.instructions.InstructionType;
import com.norlemex.egk.program.instructions.PositionInstruction;
import com.norlemex.egk.program.instructions.ReleaseInstruction;
import com.norlemex.egk.program.instructions.StopInstruction;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.awt.event.ActionListener;

public class EgkProgramNodeContribution implements ProgramNodeContribution {

	static final String INSTRUCTION_KEY = "Instruction_Key";
	/**
	 * Fallback when the model holds no stored type, so a node without a saved key is rebuilt as a
	 * blank command.
	 */
	static final String DEFAULT_INSTRUCTION = InstructionType.BLANK.toString();

	private ProgramAPIProvider apiProvider;
	private EgkProgramNodeView view;
	private DataModel model;
	private UndoRedoManager undoRedoManager;

	/**
	 * Set by createInstruction inside the constructor, so every delegating method below can rely
	 * on it being non-null once construction has finished.
	 */
	private Instruction instruction = null;

	private UserInteraction userInteractionApi;
	private KeyboardInputFactory keyboardInputFactory;
	private InputValidationFactory inputValidationFactory;

	public EgkProgramNodeContribution(ProgramAPIProvider apiProvider, EgkProgramNodeView view, DataModel model,
			CreationContext context) {
		this.apiProvider = apiProvider;

		this.view = view;

		this.model = model;
		// One manager is shared by the type save below and by every instruction built in
		// createInstruction.
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

		this.userInteractionApi = apiProvider.getUserInterfaceAPI().getUserInteraction();
		this.keyboardInputFactory = userInteractionApi.getKeyboardInputFactory();
		this.inputValidationFactory = userInteractionApi.getInputValidationFactory();

		// A new node starts blank and immediately asks for a command; a loaded node, or one made
		// in any other way such as a paste, rebuilds the stored type without a popup.
		if (context.getNodeCreationType().equals(CreationContext.NodeCreationType.NEW)) {
			createInstruction(InstructionType.BLANK);
			showInstructionSelectionPopup(this::changeInstruction);
		} else {
			createInstruction(getSavedInstructionType());
		}
	}

	@Override
	public void openView() {
		// The panel is cleared before the current view is added so two instruction views never sit
		// side by side; revalidate makes Swing lay out the swapped child.
		view.removeAll();
		view.add(instruction.getView());
		view.getViewPanel().revalidate();
		instruction.openView();
	}

	@Override
	public void closeView() {
		view.removeAll();
		instruction.closeView();
	}

	@Override
	public String getTitle() {
		return instruction.getTitle();
	}

	@Override
	public boolean isDefined() {
		return instruction.isDefined();
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		instruction.generateScript(writer);
	}

	private void saveInstructionType(InstructionType instructionType) {
		// Wrapping the model write in recordChanges makes the type switch a single step that can
		// be undone.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(INSTRUCTION_KEY, instructionType.toString());
			}
		});
	}

	private InstructionType getSavedInstructionType() {
		// Reads the stored type string, using the blank default when the key is absent, and turns
		// it back into an enum through InstructionType.fromStr.
		return InstructionType.fromStr(model.get(INSTRUCTION_KEY, DEFAULT_INSTRUCTION));
	}

	public KeyboardInputFactory getKeyboardInputFactory() {
		return keyboardInputFactory;
	}

	public InputValidationFactory getInputValidationFactory() {
		return inputValidationFactory;
	}

    public ActionListener changeCommandAction() {
        // Each call builds a fresh listener, and each instruction receives one so that its own
        // button can reopen the command popup.
        return e -> showInstructionSelectionPopup(this::changeInstruction);
    }

	public void showInstructionSelectionPopup(InstructionChanger changer) {
		// The popup is given the view panel as its parent, and the changer it will call with the
		// user's pick.
		new InstructionSelectionPopup(changer, view.getViewPanel());
	}

	/**
	 * The order matters: the type is saved first so the model is current, the old instruction
	 * closes its view before it is replaced, and openView then shows the new one.
	 */
	private void changeInstruction(InstructionType instructionType) {
        saveInstructionType(instructionType);
		closeView();
		createInstruction(instructionType);
		openView();
	}

	private EgkInstallationNodeContribution getInstallationNodeContribution() {
		return apiProvider.getProgramAPI().getInstallationNode(EgkInstallationNodeContribution.class);
	}

	private void createInstruction(InstructionType instructionType) {
		// Every type other than the five listed, BLANK included, produces a BlankInstruction.
		switch (instructionType) {
		case GRIP:
			instruction = new GripInstruction(changeCommandAction(), userInteractionApi, model, undoRedoManager, getInstallationNodeContribution());
			break;
		case RELEASE:
			instruction = new ReleaseInstruction(changeCommandAction(), userInteractionApi, model, undoRedoManager, getInstallationNodeContribution());
			break;
		case POSITION:
			instruction = new PositionInstruction(changeCommandAction(), userInteractionApi, model, undoRedoManager, getInstallationNodeContribution());
			break;
		case STOP:
			instruction = new StopInstruction(changeCommandAction(), userInteractionApi, model, undoRedoManager, getInstallationNodeContribution());
			break;
		case ACKNOWLEDGE:
			instruction = new AcknowledgeInstruction(changeCommandAction(), userInteractionApi, model, undoRedoManager, getInstallationNodeContribution());
			break;
		default:
			instruction = new BlankInstruction(changeCommandAction(), userInteractionApi, model, undoRedoManager, getInstallationNodeContribution());
			break;
		}
		// The panel is also refilled here, so a node built in the constructor already shows its
		// instruction before the host calls openView.
		view.removeAll();
		view.add(instruction.getView());
	}
}
