/*
 * Stand-in host: the one script of the stand-in issue-tracker server's pages. It records the trace
 * events of each page load and makes the in-page parts of the pages work.
 */
(function () {
    window.pageLoadId = String(Math.random()).substring(2);
    window.traces = [];
    window.beacons = [];
    window.trace = function (key) {
        window.traces.push({key: key});
    };
    /** The first entry of the list with the key that was recorded after the checkpoint (page load id, position). */
    window.entryAfter = function (list, pageLoadId, position, key) {
        var entries = window[list];
        for (var i = pageLoadId === window.pageLoadId ? position : 0; i < entries.length; i++) {
            if (entries[i].key === key) {
                return entries[i];
            }
        }
        return null;
    };

    function on(id, event, handler) {
        var element = document.getElementById(id);
        if (element) {
            element.addEventListener(event, handler);
        }
    }

    function search(jql) {
        location.href = '/jira/issues/?jql=' + encodeURIComponent(jql);
    }

    /** The basic mode's search: the text, and each criterion's values ("" for none) as a clause. */
    function basicSearch() {
        var text = document.getElementById('searcher-query').value, clauses = [];
        if (text.trim()) {
            clauses.push('text ~ "' + text.replace(/\\/g, '\\\\').replace(/"/g, '\\"') + '"');
        }
        [].forEach.call(document.querySelectorAll('.criteria-lozenge'), function (lozenge) {
            var field = lozenge.getAttribute('data-field'), values = [], parts = [];
            [].forEach.call(lozenge.querySelectorAll('input:checked'), function (box) {
                values.push(box.value);
            });
            var named = values.filter(function (value) { return value; });
            if (named.length) {
                parts.push(field + ' in (' + named.join(', ') + ')');
            }
            if (named.length < values.length) {
                parts.push(field + ' is EMPTY');
            }
            if (parts.length) {
                clauses.push(parts.length > 1 ? '(' + parts.join(' OR ') + ')' : parts[0]);
            }
        });
        search(clauses.join(' AND '));
    }

    /** The order-by panel: its button inverts the sort, its drop-down sorts by another field, ten of them shown. */
    function orderBy(panel) {
        var where = panel.getAttribute('data-jql-where'), button = panel.querySelector('.order-by-button'), dropDown = panel.querySelector('.order-by-dropdown');
        function sortBy(jql, direction) {
            search(where + (where.trim() ? ' ' : '') + 'ORDER BY ' + jql + ' ' + direction);
        }
        function filter() {
            var typed = dropDown.querySelector('input').value.toLowerCase(), shown = 0, more = 0;
            [].forEach.call(dropDown.querySelectorAll('li'), function (item) {
                var matches = item.textContent.toLowerCase().indexOf(typed) === 0;
                item.classList.toggle('hidden', !matches || shown >= 10);
                shown += matches && shown < 10 ? 1 : 0;
                more += matches && item.classList.contains('hidden') ? 1 : 0;
            });
            dropDown.querySelector('.order-by-footer').textContent = more ? more + ' more fields...' : '';
        }
        function open() {
            dropDown.classList.remove('hidden');
            filter();
        }
        button.addEventListener('click', function () {
            if (button.hasAttribute('data-jql')) {
                sortBy(button.getAttribute('data-jql'), button.getAttribute('data-direction') === 'DESC' ? 'ASC' : 'DESC');
            }
        });
        panel.querySelector('.order-by-options').addEventListener('click', open);
        dropDown.querySelector('input').addEventListener('input', filter);
        dropDown.addEventListener('click', function (e) {
            if (e.target.tagName === 'LI') {
                sortBy(e.target.getAttribute('data-jql'), 'ASC');
            }
        });
        document.addEventListener('keydown', function (e) {
            if (e.key === 'y' && !/INPUT|TEXTAREA/.test(e.target.tagName)) {
                open();
            }
        });
    }

    /** The column picker: a configuration chosen, or its columns changed, is saved by the host and the page shown again. */
    function columnPicker(picker) {
        var chooser = document.getElementById('column-chooser'), title = document.getElementById('search-title');
        function save(config, columns) {
            var xhr = new XMLHttpRequest();
            xhr.open('POST', '/jira/rest/issueNav/1/columns');
            xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
            xhr.onload = function () {
                location.reload();
            };
            xhr.send('config=' + config + '&filter=' + (title.getAttribute('data-filter-id') || '') + (columns ? '&columns=' + columns.join(',') : ''));
        }
        picker.addEventListener('click', function (e) {
            var target = e.target;
            if (target.hasAttribute('data-config') && target.tagName === 'A') {
                e.preventDefault();
                save(target.getAttribute('data-config'));
            } else if (target.id === 'column-chooser-trigger') {
                chooser.classList.remove('hidden');
            } else if (target.classList.contains('exit-system-mode')) {
                save('user');
            } else if (target.classList.contains('update-columns')) {
                var checked = [].map.call(chooser.querySelectorAll('input:checked'), function (box) { return box.value; });
                var columns = chooser.getAttribute('data-columns').split(',').filter(function (id) { return checked.indexOf(id) >= 0; });
                save(chooser.getAttribute('data-config'), columns.concat(checked.filter(function (id) { return columns.indexOf(id) < 0; })));
            }
        });
        chooser.querySelector('.chooser-search').addEventListener('input', function () {
            var typed = this.value.toLowerCase();
            [].forEach.call(chooser.querySelectorAll('li'), function (item) {
                item.classList.toggle('hidden', item.textContent.toLowerCase().indexOf(typed) < 0);
            });
        });
    }

    function issueNavigator(nav) {
        var latest = 'jira.issue.navigator.latest.search';
        var jql = nav.getAttribute('data-jql');
        if (jql === null && localStorage.getItem(latest) !== null) {
            location.replace('/jira/issues/?jql=' + encodeURIComponent(localStorage.getItem(latest)));
            return;
        }
        localStorage.setItem(latest, jql || '');
        nav.setAttribute('data-mode', nav.getAttribute('data-forced-mode') || localStorage.getItem('jira.search.mode') || 'basic');
        ['basic', 'advanced'].forEach(function (mode) {
            on('switcher-' + mode, 'click', function (e) {
                e.preventDefault();
                nav.setAttribute('data-mode', mode);
                localStorage.setItem('jira.search.mode', mode);
            });
        });
        nav.setAttribute('data-layout', localStorage.getItem('jira.issues.layout') || 'list-view');
        ['list-view', 'split-view'].forEach(function (layout) {
            on('layout-switcher-' + layout, 'click', function (e) {
                e.preventDefault();
                nav.setAttribute('data-layout', layout);
                localStorage.setItem('jira.issues.layout', layout);
                loadIssue(selected().getAttribute('data-key'));
                window.trace('jira.search.finished');
            });
        });
        on('add-criteria', 'click', function () {
            document.getElementById('criteria-list').classList.toggle('hidden');
        });
        on('criteria-input', 'input', function () {
            var typed = this.value.toLowerCase(), renamed = false, hint = document.querySelector('.terminology-basic-search-hint');
            [].forEach.call(document.querySelectorAll('#criteria-list li'), function (item) {
                var shown = item.textContent.toLowerCase().indexOf(typed) >= 0;
                item.classList.toggle('hidden', !shown);
                renamed = renamed || shown && item.hasAttribute('data-renamed');
            });
            if (hint) {
                hint.classList.toggle('hidden', !renamed);
            }
        });
        on('basic-search-form', 'submit', function (e) {
            e.preventDefault();
            basicSearch();
        });
        jqlBox(document.getElementById('advanced-search'), document.getElementById('jql-autocomplete'), document.getElementById('jql-validity'));
        on('save-filter-button', 'click', function () {
            document.getElementById('save-filter-dialog').classList.remove('hidden');
        });
        if (document.getElementById('column-picker')) {
            columnPicker(document.getElementById('column-picker'));
        }
        if (nav.querySelector('.order-by-panel')) {
            orderBy(nav.querySelector('.order-by-panel'));
        }
        on('filter-details-trigger', 'click', function () {
            document.getElementById('filter-details').classList.toggle('hidden');
        });
        var share = document.getElementById('share-dialog');
        on('share-trigger', 'click', function () {
            share.classList.remove('hidden');
        });
        on('share-recipient', 'keydown', function (e) {
            if (e.key === 'Enter' && this.value.trim()) {
                var item = document.createElement('li');
                item.textContent = this.value.trim();
                share.querySelector('.recipients').appendChild(item);
                this.value = '';
            }
        });
        document.addEventListener('click', function (e) {
            var target = e.target, lozenge = target.closest('.criteria-lozenge');
            if (target.classList.contains('cancel') || target.classList.contains('helptip-close')) {
                e.preventDefault();
                target.parentNode.classList.add('hidden');
            } else if (target.closest('.criteria-trigger')) {
                lozenge.querySelector('.clause-dialog').classList.remove('hidden');
            } else if (target.closest('[data-criterion]')) {
                lozenge = document.querySelector('.criteria-lozenge[data-id=' + target.closest('[data-criterion]').getAttribute('data-criterion') + ']');
                lozenge.classList.remove('hidden');
                lozenge.querySelector('.clause-dialog').classList.remove('hidden');
                document.getElementById('criteria-list').classList.add('hidden');
            } else if (target.classList.contains('update-criteria')) {
                basicSearch();
            } else if (target.classList.contains('share-cancel') || target.classList.contains('share-submit')) {
                e.preventDefault();
                if (target.classList.contains('share-submit')) {
                    var xhr = new XMLHttpRequest(), names = [].map.call(share.querySelectorAll('.recipients li'), function (li) { return li.textContent; });
                    xhr.open('POST', '/jira/rest/share/1.0/search');
                    xhr.setRequestHeader('Content-Type', 'application/json');
                    xhr.send(JSON.stringify({usernames: names, emails: [], message: document.getElementById('share-note').value, jql: nav.getAttribute('data-jql') || ''}));
                }
                share.querySelector('.recipients').innerHTML = '';
                document.getElementById('share-note').value = '';
                share.classList.add('hidden');
            } else if (share && !share.contains(target) && target.id !== 'share-trigger') {
                share.classList.add('hidden');
            }
        });
        sessionStorage.setItem('jira.issue.search.context', JSON.stringify(keys()));
        on('filter-panel-dock', 'click', function () {
            document.getElementById('filter-panel').classList.remove('undocked');
        });
        loadIssue(selected().getAttribute('data-key'));
        window.trace('jira.search.finished');
        if (nav.getAttribute('data-layout') === 'split-view') {
            window.beacons.push({key: 'jira.issue.nav-detail', report: {readyForUser: performance.now(), isInitial: true}});
        }
        nav.classList.add('ready');
    }

    /** The JQL box: its validity and suggestions, from the host, for what is typed; Enter applies the active one. */
    function jqlBox(input, list, validity) {
        input.addEventListener('input', function () {
            var typed = input.value, xhr = new XMLHttpRequest();
            xhr.open('GET', '/jira/rest/api/2/jql/input?jql=' + encodeURIComponent(typed));
            xhr.onload = function () {
                if (input.value !== typed) {
                    return;
                }
                var answer = JSON.parse(xhr.responseText);
                validity.className = answer.valid ? 'jql-valid' : 'jql-invalid';
                validity.setAttribute('data-for', typed);
                list.innerHTML = '';
                answer.suggestions.forEach(function (suggestion, i) {
                    var item = document.createElement('li');
                    item.innerHTML = suggestion.html;
                    item.setAttribute('data-query', suggestion.query);
                    item.className = i ? '' : 'active';
                    list.appendChild(item);
                });
                list.classList.toggle('hidden', !answer.suggestions.length);
                list.setAttribute('data-for', typed);
            };
            xhr.send();
        });
        input.addEventListener('keydown', function (e) {
            var active = list.querySelector('.active');
            if (e.key === 'Escape') {
                list.classList.add('hidden');
            } else if (e.key === 'Enter' && active && !list.classList.contains('hidden') && active.getAttribute('data-query').trim() !== input.value.trim()) {
                e.preventDefault();
                input.value = active.getAttribute('data-query');
                list.classList.add('hidden');
                input.dispatchEvent(new Event('input'));
            }
        });
    }

    var loading = 0, saving = 0;

    function request(method, url, body, done) {
        var xhr = new XMLHttpRequest();
        xhr.open(method, url);
        xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        xhr.onload = function () {
            done(xhr.responseText);
        };
        xhr.send(body);
    }

    /** Where the selected issue's details are shown: the issue's own page, or the split view while it is shown. */
    function container() {
        return document.getElementById('issue-content') || document.querySelector('[data-layout=split-view] .issue-container');
    }

    /** The selected issue's key, id and accessibility. */
    function selected() {
        return document.getElementById('issue-content') || document.getElementById('selected-issue');
    }

    function issueShown() {
        return !!(container() && container().querySelector('.issue-view'));
    }

    function loadIssue(key) {
        var target = container();
        if (target && key) {
            loading++;
            request('GET', '/jira/secure/AjaxIssueAction!default.jspa?issueKey=' + encodeURIComponent(key), null, function (html) {
                loading--;
                target.innerHTML = html;
                window.trace('jira.issue.fields.loaded');
            });
        }
    }

    /** The search's issues: the navigator's results, or on an issue's page those of the search it was opened from. */
    function keys() {
        var items = document.querySelectorAll('.issue-list li');
        return items.length ? [].map.call(items, function (item) { return item.getAttribute('data-key'); })
            : JSON.parse(sessionStorage.getItem('jira.issue.search.context') || '[]');
    }

    function move(step) {
        var all = keys(), at = all.indexOf(selected().getAttribute('data-key')) + step;
        if (at < 0 || at >= all.length) {
            return;
        }
        if (document.getElementById('issue-content')) {
            location.href = '/jira/browse/' + all[at];
            return;
        }
        select(all[at]);
    }

    /** Selects the issue in the navigator's results and loads its details where they are shown. */
    function select(key) {
        [].forEach.call(document.querySelectorAll('.focused'), function (item) { item.classList.remove('focused'); });
        [].forEach.call(document.querySelectorAll('[data-issuekey="' + key + '"], .issue-list li[data-key="' + key + '"]'), function (item) { item.classList.add('focused'); });
        selected().setAttribute('data-key', key);
        selected().setAttribute('data-id', document.querySelector('.issue-list li[data-key="' + key + '"]').getAttribute('data-id'));
        selected().setAttribute('data-accessible', 'true');
        loadIssue(key);
    }

    function flag(type, text) {
        if (!document.body.getAttribute('data-flags-off')) {
            var item = document.createElement('div');
            item.className = 'aui-flag';
            item.innerHTML = '<div class="aui-message aui-message-' + type + '"><span class="flag-text"></span><span class="icon-close">x</span></div>';
            item.querySelector('.flag-text').textContent = text;
            document.getElementById('aui-flag-container').appendChild(item);
        }
    }

    /** The summary edited in place: Enter saves it through AJAX, Escape gives up. */
    function editSummary() {
        var summary = document.getElementById('summary-val'), view = summary && summary.parentNode, form = document.createElement('form');
        if (!summary || view.querySelector('.inline-edit')) {
            return;
        }
        form.className = 'inline-edit';
        form.innerHTML = '<input name="summary"><button class="submit">Save</button>';
        form.summary.value = summary.textContent;
        summary.classList.add('hidden');
        view.insertBefore(form, summary.nextSibling);
        form.summary.focus();
        form.addEventListener('keydown', function (e) {
            if (e.key === 'Escape') {
                view.removeChild(form);
                summary.classList.remove('hidden');
            }
        });
        form.addEventListener('submit', function (e) {
            var target = view.parentNode;
            e.preventDefault();
            saving++;
            request('POST', '/jira/secure/AjaxIssueAction.jspa?issueKey=' + encodeURIComponent(view.getAttribute('data-issue-key')),
                'summary=' + encodeURIComponent(form.summary.value), function (html) {
                    saving--;
                    target.innerHTML = html;
                    window.trace('jira.issue.refreshed');
                });
        });
    }

    /** The issue's actions from the host, in a menu or, for the "." shortcut, a dialog filtered by typing. */
    function openActions(key, dialog) {
        request('GET', '/jira/secure/IssueAction.jspa?issueKey=' + encodeURIComponent(key), null, function (json) {
            var box = document.getElementById('issue-actions'), list = box.querySelector('ul');
            list.innerHTML = '';
            JSON.parse(json).forEach(function (action) {
                var item = document.createElement('li');
                item.textContent = action.name;
                item.setAttribute('data-action', action.id);
                list.appendChild(item);
            });
            box.setAttribute('data-key', key);
            box.querySelector('input').value = '';
            box.className = dialog ? 'jira-dialog' : 'menu';
            box.querySelector('input').focus();
        });
    }

    /** Performs the action on the host, then shows the issue's new status and assignee, and a flag. */
    function runAction(box, action) {
        var key = box.getAttribute('data-key');
        box.className = 'hidden';
        request('POST', '/jira/secure/IssueAction.jspa', 'issueKey=' + encodeURIComponent(key) + '&action=' + encodeURIComponent(action), function (json) {
            var issue = JSON.parse(json);
            ['status', 'assignee'].forEach(function (field) {
                [].forEach.call(document.querySelectorAll('tr[data-issuekey="' + key + '"] td.' + field), function (cell) { cell.textContent = issue[field]; });
            });
            if (selected().getAttribute('data-key') === key) {
                loadIssue(key);
            }
            flag('success', key + ' has been updated.');
            window.trace('jira.search.stable.update');
        });
    }

    /** The navigator's JavaScript API, on the page's own state. */
    window.JIRA = {Issues: {Api: {
        getSelectedIssueId: function () { return Number(selected().getAttribute('data-id')); },
        getSelectedIssueKey: function () { return selected().getAttribute('data-key'); },
        nextIssue: function () { move(1); },
        prevIssue: function () { move(-1); },
        viewSelectedIssue: function () { location.href = '/jira/browse/' + selected().getAttribute('data-key'); },
        isSelectedIssueAccessible: function () { return selected().getAttribute('data-accessible') === 'true'; },
        issueIsVisible: issueShown,
        isFullScreenIssueVisible: function () { return !!document.getElementById('issue-content'); },
        switchLayouts: function () {
            var layout = document.getElementById('issue-navigator').getAttribute('data-layout');
            document.getElementById('layout-switcher-' + (layout === 'split-view' ? 'list-view' : 'split-view')).click();
        },
        focusSearch: function () {
            var mode = document.getElementById('issue-navigator').getAttribute('data-mode');
            document.getElementById(mode === 'advanced' ? 'advanced-search' : 'searcher-query').focus();
        },
        openFocusShifter: function () {
            if (selected().getAttribute('data-key')) {
                document.getElementById('shifter-dialog').classList.remove('hidden');
            }
        },
        isQueryValid: function () { return document.getElementById('jql-validity').className === 'jql-valid'; },
        toggleFilterPanel: function () { document.getElementById('filter-panel').classList.toggle('undocked'); },
        editFieldOnSelectedIssue: function (field) {
            if (field === 'summary') {
                editSummary();
            }
        },
        hasSavesInProgress: function () { return saving > 0; },
        isCurrentlyLoadingIssue: function () { return loading > 0; },
        refreshSelectedIssue: function () { loadIssue(selected().getAttribute('data-key')); },
        showInlineIssueLoadError: function () { flag('error', 'The issue could not be loaded.'); },
        updateIssue: function (issue) {
            if (issue.key === selected().getAttribute('data-key')) {
                loadIssue(issue.key);
            }
            flag('success', issue.key + ' has been updated.');
        }
    }}};

    document.addEventListener('click', function (e) {
        var owner = e.target.closest('[data-issuekey], .issue-view');
        if (e.target.classList.contains('issue-actions-trigger')) {
            openActions(owner.getAttribute('data-issuekey') || owner.getAttribute('data-issue-key'), false);
        } else if (e.target.closest('.issue-list li')) {
            select(e.target.closest('.issue-list li').getAttribute('data-key'));
        } else if (e.target.closest('#issue-actions li')) {
            runAction(document.getElementById('issue-actions'), e.target.getAttribute('data-action'));
        } else if (e.target.classList.contains('sidebar-expand')) {
            e.target.parentNode.classList.remove('collapsed');
            e.target.parentNode.classList.add('expanded');
        } else if (e.target.id === 'summary-val') {
            editSummary();
        } else if (e.target.classList.contains('icon-close') && e.target.closest('.aui-flag')) {
            e.target.closest('.aui-flag').remove();
        }
    });
    document.addEventListener('keydown', function (e) {
        var box = document.getElementById('issue-actions'), first = box && box.querySelector('li:not(.hidden)');
        if (!/INPUT|TEXTAREA/.test(e.target.tagName) && (e.key === 'j' || e.key === 'k')) {
            move(e.key === 'j' ? 1 : -1);
        } else if (!/INPUT|TEXTAREA/.test(e.target.tagName) && e.key === 'z' && selected()) {
            location.href = '/jira/browse/' + selected().getAttribute('data-key');
        } else if (!/INPUT|TEXTAREA/.test(e.target.tagName) && e.key === '.' && box) {
            e.preventDefault();
            openActions(selected().getAttribute('data-key'), true);
        } else if (box && e.target === box.querySelector('input') && e.key === 'Enter' && first) {
            runAction(box, first.getAttribute('data-action'));
        }
    });
    document.addEventListener('input', function (e) {
        var box = document.getElementById('issue-actions');
        if (box && e.target === box.querySelector('input')) {
            [].forEach.call(box.querySelectorAll('li'), function (item) {
                item.classList.toggle('hidden', item.textContent.toLowerCase().indexOf(e.target.value.toLowerCase()) < 0);
            });
        }
    });

    document.addEventListener('DOMContentLoaded', function () {
        if (document.getElementById('issue-content')) {
            loadIssue(selected().getAttribute('data-key'));
        }
        if (document.body.getAttribute('data-noalert')) {
            window.alert = function () {};
        }
        var nav = document.getElementById('issue-navigator');
        if (nav) {
            issueNavigator(nav);
        }
    });
})();
