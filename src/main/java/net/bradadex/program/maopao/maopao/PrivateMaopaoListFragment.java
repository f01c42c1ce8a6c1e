package net.bradadex.program.maopao.maopao;

import net.bradadex.program.app.MyApp;

/**
 * My maopao: the feed of the signed-in user, unless a userId is given.
 */
public class PrivateMaopaoListFragment extends MaopaoListFragment {

    @Override
    int getUserId() {
        return userId != 0 ? userId : MyApp.sUserObject.id;
    }
}
