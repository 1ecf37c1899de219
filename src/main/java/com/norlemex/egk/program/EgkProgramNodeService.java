/*
 * Registers the program node with the host. It supplies a fixed id, lets the user insert the node
 * at display order 2.0, and returns the same title for every locale. For each node it builds one
 * view and one contribution, passing the host's API provider, data model and creation context
 * through to the contribution unchanged.
 */
package com.norlemex.egk.program;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class EgkProgramNodeService
        implements SwingProgramNodeService<EgkProgramNodeContribution, EgkProgramNodeView> {

    @Override
    public String getId() {
        // The host uses this id to match stored nodes to this service, so changing it would leave
        // previously saved nodes without a matching service.
        return "EgkProgramNode_Configurable";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        configuration.setDisplayOrderId(2.0);
        configuration.setUserInsertable(true);
        configuration.setDeprecated(false);
    }

    @Override
    public String getTitle(Locale locale) {
        return "EGU/EGK/EZU";
    }

    @Override
    public EgkProgramNodeView createView(ViewAPIProvider apiProvider) {
        return new EgkProgramNodeView();
    }

    @Override
    public EgkProgramNodeContribution createNode(ProgramAPIProvider apiProvider,
                                                 EgkProgramNodeView view,
                                                 DataModel model,
                                                 CreationContext context) {
        return new EgkProgramNodeContribution(apiProvider, view, model, context);
    }
}
